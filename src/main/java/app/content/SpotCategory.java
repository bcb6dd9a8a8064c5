/*
 * Builds a fixed three-level tree of place category names under one shared root. getRoot creates
 * the root on first use and fills it through buildTree, which adds eight top-level categories,
 * their subcategories and then the leaf names. Callers walk the tree with getChildren and getName.
 */
package app.content;

import java.util.ArrayList;

public class SpotCategory {
	/**
	 * Shared root; null until getRoot first runs.
	 */
	static SpotCategory instance=null;
	ArrayList<SpotCategory> children;
	String name;
	/**
	 * Private, so nodes are created only by getRoot and addNames.
	 */
	private SpotCategory(String name) {
		children = new ArrayList<SpotCategory>();
		this.name=name;
	}
	public static SpotCategory getRoot() {
		if(instance==null) {
			instance = new SpotCategory("ROOT");
			// buildTree fills the shared instance, so it must run after instance is assigned.
			instance.buildTree();
		}
		return instance;
	}
	private void addChild(SpotCategory cat) {
		children.add(cat);
	}
	
	/**
	 * Children are appended in array order, so a node's index in getChildren matches its position
	 * in names.
	 */
	void addNames(SpotCategory parent, String[] names) {
		for (int i=0;i<names.length;i++){
			parent.addChild(new SpotCategory(names[i]));
		}
	}
	
	void buildTree() {
		String[] names = {"見る", "イベント", "遊ぶ", "買う", "食べる", "乗り物", "泊まる", "その他"};
		// Fills the shared instance rather than this; both are the same node, since getRoot calls
		// buildTree only on the root.
		addNames(instance, names);
		
		ArrayList<SpotCategory> topCategories=instance.getChildren();
		
		//見る
		SpotCategory see = topCategories.get(0);
		addNames(see,new String[] {"自然景観", "施設景観", "公園・庭園", "動・植物", "文化史跡", "文化施設", "神社仏閣", "地域風俗・風習", "その他"});
		ArrayList<SpotCategory> seeSubcategories = see.getChildren();	
		
		// Children of "自然景観"; each following call fills the subcategory at the same index in the
		// array above.
		addNames(seeSubcategories.get(0),new String[] {"山岳", "高原", "湖沼", "河川景観", "海岸景観", "海中公園", "その他（特殊地形）", "自然現象"});
		addNames(seeSubcategories.get(1),new String[] {"町並み", "郷土景観", "展望施設"});
		addNames(seeSubcategories.get(2),new String[] {"公園", "庭園"});
		addNames(seeSubcategories.get(3),new String[] {"動物", "植物"});
		addNames(seeSubcategories.get(4),new String[] {"城郭", "旧街道", "史跡"});
		addNames(seeSubcategories.get(5),new String[] {"歴史的建造物", "近代的建造物", "博物館", "美術館", "動・植物園", "水族館", "産業観光施設", "道の駅（見る）"});
		addNames(seeSubcategories.get(6),new String[] {"神社・仏閣等"});
		addNames(seeSubcategories.get(7),new String[] {"地域風俗"});
		addNames(seeSubcategories.get(8),new String[] {"アニメ・音楽舞台", "映画・ドラマロケ地", "その他（名所）"});
		
		//イベント
		SpotCategory event = topCategories.get(1);
		// Names repeat across the tree, as "その他" and "イベント" show, so a name alone does not pick
		// out one node.
		addNames(event, new String[] {"祭事", "イベント", "イベント鑑賞","その他"});
		ArrayList<SpotCategory> eventSubcategories = event.getChildren();
		
		addNames(eventSubcategories.get(0),new String[] {"行事・祭事"});
		addNames(eventSubcategories.get(1),new String[] {"花見","花火大会"});
		addNames(eventSubcategories.get(2),new String[] {"郷土芸能"});
		addNames(eventSubcategories.get(3),new String[] {"その他（イベント）"});
		
		//遊ぶ
		SpotCategory play = topCategories.get(2);
		addNames(play,new String[] {"文化施設", "スポーツ・レジャー", "温泉", "その他"});
		ArrayList<SpotCategory> playSubcategories = play.getChildren();
		
		addNames(playSubcategories.get(0),new String[] {"センター施設", "道の駅（遊ぶ）"});
		addNames(playSubcategories.get(1),new String[] {"スポーツ・リゾート施設","サイクリングセンター", "キャンプ場", "フィールド・アスレチック", "フィールド・アーチェリー場", "スケート場", "スキー場", "マリーナ・ヨットハーバー", "サイクリングコース", "ハイキングコース", "自然歩道・自然研究路", "オリエンテーリング・パーマネントコース", "海水浴場", "観光農林業（体験含む）", "観光牧場（体験含む）", "観光漁業（体験含む）", "テーマパーク・レジャーランド"});
		addNames(playSubcategories.get(2),new String[] {"温泉"});
		addNames(playSubcategories.get(3),new String[] {"その他（遊ぶ）"});
		
		//買う
		SpotCategory buy = topCategories.get(3);
		addNames(buy,new String[] {"名産品", "その他"});
		ArrayList<SpotCategory> buySubcategories = buy.getChildren();
		
		addNames(buySubcategories.get(0),new String[] {"ショッピング店", "伝統工芸技術"});
		addNames(buySubcategories.get(1),new String[] {"その他（買う）"});
		
		//食べる
		SpotCategory eat = topCategories.get(4);
		addNames(eat,new String[] {"郷土料理店", "その他"});
		ArrayList<SpotCategory> eatSubcategories = eat.getChildren();
		
		// The leaf can have the same name as its parent.
		addNames(eatSubcategories.get(0),new String[] {"郷土料理店"});
		addNames(eatSubcategories.get(1),new String[] {"その他（食べる）"});
		
		//乗り物
		SpotCategory ride = topCategories.get(5);
		addNames(ride,new String[] {"車", "その他乗り物"});
		ArrayList<SpotCategory> rideSubcategories = ride.getChildren();
		
		addNames(rideSubcategories.get(0),new String[] {"観光タクシー・ハイヤー・レンタカー"});
		addNames(rideSubcategories.get(1),new String[] {"ケーブルカー・ロープウェイ", "レンタサイクル", "遊覧船", "遊覧飛行機", "観光列車", "観光周遊バス", "その他（乗り物）"});
		
		//泊まる
		SpotCategory stay = topCategories.get(6);
		addNames(stay,new String[] {"旅館", "ホテル", "民宿・ペンション", "その他"});
		ArrayList<SpotCategory> staySubcategories = stay.getChildren();
		
		addNames(staySubcategories.get(0),new String[] {"旅館"});
		addNames(staySubcategories.get(1),new String[] {"シティホテル", "ビジネスホテル", "リゾートホテル", "その他（ホテル）"});
		addNames(staySubcategories.get(2),new String[] {"民宿", "ペンション"});
		addNames(staySubcategories.get(3),new String[] {"その他（泊まる）"});
		
		//その他
		SpotCategory other = topCategories.get(7);
		addNames(other,new String[] {"その他"});
		ArrayList<SpotCategory> otherSubcategories = other.getChildren();
		
		// Each branch of the tree ends in leaves three levels below the root.
		addNames(otherSubcategories.get(0),new String[] {"その他（その他）"});
		
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Returns the live list, so changes made by a caller change the shared tree.
	 */
	public ArrayList<SpotCategory> getChildren() {
		return children;
	}
}
