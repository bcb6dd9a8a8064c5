package u4;

import org.osmdroid.tileprovider.IRegisterReceiver;

/**
 * タイルプロバイダがブロードキャストを受け取る先 (osmdroid の IRegisterReceiver)。
 */
public interface TileProviderContext extends IRegisterReceiver {
}
