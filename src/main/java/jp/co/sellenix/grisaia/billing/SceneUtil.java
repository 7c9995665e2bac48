/*
 * Maps event ids onto scene slots and reads per-slot values from the engine's value table. Ids 0
 * to 5 are bg slots; from 6 on they cycle through cg, fg and eg with one slot per three ids.
 * getSceneType and toSceneSlot split an id into type and slot, and findScenesWithId builds ids
 * back from them. Each type owns a block starting at 1000, 1100, 1200 or 1300 with ten values per
 * slot; getSceneData gathers one slot, and the other readers cut that array down.
 */
package jp.co.sellenix.grisaia.billing;

import java.util.ArrayList;

import jp.co.sellenix.advsys.AdvEngine;

public class SceneUtil {

	/**
	 * Reads value 9 of the slot in the type's block, so cg slot 2 reads getValue(1100 + 20 + 9) =
	 * getValue(1129). The type is compared with ==, so only interned literals such as those
	 * getSceneType returns match, and any other string returns 0.
	 */
	public static int getSceneId(AdvEngine advEngine, String s, int theSpecificSceneSlot){
		int thumbnailId = 0;     //サムネイル番号をとる

		if(s == "bg"){
			// 背景CGの時
			thumbnailId = advEngine.getValue(1000 + (theSpecificSceneSlot * 10) + 9);
		}
		if(s == "cg"){
			thumbnailId = advEngine.getValue(1100 + (theSpecificSceneSlot * 10) + 9);
		}
		if(s == "fg"){
			thumbnailId = advEngine.getValue(1200 + (theSpecificSceneSlot * 10) + 9);
		}
		if(s == "eg"){
			thumbnailId = advEngine.getValue(1300 + (theSpecificSceneSlot * 10) + 9);
		}
		return thumbnailId;
	}
	
	/**
	 * True when 0 <= slot < AdvEngine.getCgBufferCount(); with a count of 6, slots 0 to 5 pass,
	 * and 6 and -1 fail.
	 */
	public static boolean isValidSlot(int slot){
		int maxSlot = AdvEngine.getCgBufferCount();
		return (maxSlot > slot && -1 < slot);
	}
	
	/**
	 * Ids 0 to 5 map to themselves; larger ids drop the six bg ids and divide by three, so 13
	 * gives (13 - 6) / 3 = 2. Negative ids also take the second branch: -1 gives -7 / 3 = -2,
	 * because Java division truncates toward zero.
	 */
	public static int toSceneSlot(int val){
		int theSlot;
		if(0 <= val && val <= 5){
			theSlot = val;
		}else{
	    	theSlot = (val - 6) / 3;
		}
		return theSlot;
	}

	/**
	 * Splits fileId into a type and a slot and returns getSceneSummary's three values; for
	 * example, 13 reads fg slot 2.
	 */
	public static int[] getSceneFlags(AdvEngine advEngine, int fileId){
		String storySceneType = getSceneType(fileId);
		int scriptIdx = toSceneSlot(fileId);
		return getSceneSummary(advEngine, storySceneType, scriptIdx);		
	}
	/**
	 * 
	 * @param storySceneType   特定のシーンの種類 : bg, cg, fg, eg のいずれか
	 * @param theSpecificSceneSlot 特定のシーンのスロット
	 */
	public static int[] getSceneData(AdvEngine advEngine, String storySceneType, int theSpecificSceneSlot){
		int[] dataARY = new int[10];
		
		// These defaults survive when the type matches none of the four: index 2 then holds engine
		// value 0 minus 1, index 3 holds 255, and the rest hold 0.
		int s1 = 0; //戻り値
		int s2 = 0;  //戻り値
		int s3 = advEngine.getValue(0)-1;  //戻り値
		int s4 = 255;  //戻り値
		int s5 = 0;  //戻り値
		int s6 = 0;  //戻り値
		int s7 = 0;  //戻り値
		int s8 = 0;  //戻り値
		if(storySceneType == "bg"){
			// 背景CGの時
			s1 = advEngine.getValue(1000 + (theSpecificSceneSlot * 10) + 0);        //S1 ロック状態
			s2 = advEngine.getValue(1000 + (theSpecificSceneSlot * 10) + 1);  // S2 新規フラグ 
			s3 = theSpecificSceneSlot;        // 種別内ID 
			s4 = advEngine.getValue(1000 + (theSpecificSceneSlot * 10) + 3);   // 番号 
			s5 = advEngine.getValue(1000 + (theSpecificSceneSlot * 10) + 4);   // エンドフラグ 
			s6 = advEngine.getValue(1000 + (theSpecificSceneSlot * 10) + 5);
			s7 = advEngine.getValue(1000 + (theSpecificSceneSlot * 10) + 9);
			s8 = advEngine.getValue(1000 + (theSpecificSceneSlot * 10) + 7);
		}
		if(storySceneType == "cg"){
			// CGの時
			s1 = advEngine.getValue(1100 + (theSpecificSceneSlot * 10) + 0);
			s2 = advEngine.getValue(1100 + (theSpecificSceneSlot * 10) + 1);
			s3 = theSpecificSceneSlot;
			s4 = advEngine.getValue(1100 + (theSpecificSceneSlot * 10) + 3);
			s5 = advEngine.getValue(1100 + (theSpecificSceneSlot * 10) + 4);
			s6 = advEngine.getValue(1100 + (theSpecificSceneSlot * 10) + 5);
			s7 = advEngine.getValue(1100 + (theSpecificSceneSlot * 10) + 9);
			s8 = advEngine.getValue(1100 + (theSpecificSceneSlot * 10) + 7);
		}
		if(storySceneType == "fg"){
			// 立絵の時
			s1 = advEngine.getValue(1200 + (theSpecificSceneSlot * 10) + 0);
			s2 = advEngine.getValue(1200 + (theSpecificSceneSlot * 10) + 1);
			s3 = theSpecificSceneSlot;
			s4 = advEngine.getValue(1200 + (theSpecificSceneSlot * 10) + 3);
			s5 = advEngine.getValue(1200 + (theSpecificSceneSlot * 10) + 4);
			s6 = advEngine.getValue(1200 + (theSpecificSceneSlot * 10) + 5);
			s7 = advEngine.getValue(1200 + (theSpecificSceneSlot * 10) + 9);
			s8 = advEngine.getValue(1200 + (theSpecificSceneSlot * 10) + 7);
		}
		if(storySceneType == "eg"){
			// 差分イベントCGの時
			s1 = advEngine.getValue(1300 + (theSpecificSceneSlot * 10) + 0);
			s2 = advEngine.getValue(1300 + (theSpecificSceneSlot * 10) + 1);
			s3 = theSpecificSceneSlot;
			s4 = advEngine.getValue(1300 + (theSpecificSceneSlot * 10) + 3);
			s5 = advEngine.getValue(1300 + (theSpecificSceneSlot * 10) + 4);
			s6 = advEngine.getValue(1300 + (theSpecificSceneSlot * 10) + 5);
			s7 = advEngine.getValue(1300 + (theSpecificSceneSlot * 10) + 9);
			s8 = advEngine.getValue(1300 + (theSpecificSceneSlot * 10) + 7);
		}
		
		// The output order differs from the value order: index 4 gets value 9, indexes 5 and 6 get
		// values 4 and 5, and index 7 gets value 7, while indexes 8 and 9 stay 0.
		dataARY[0]=s1;
		dataARY[1]=s2;
		dataARY[2]=s3;
		dataARY[3]=s4;
		dataARY[4]=s7;
		dataARY[5]=s5;
		dataARY[6]=s6;
		dataARY[7]=s8;
		
		return dataARY;
	}
	/**
	 * 特定のシーンIDを持つシーンを検索し、シーンリストを返す
	 */
	public static ArrayList findScenesWithId(AdvEngine advEngine, int desiresSceneId){

		//セットするシーンを検索
		int bgmax = 6;  // CGMODE BGの数
		int cgmax = 6;  // CGMODE CGの数
		int fgmax = 6;  // CGMODE FGの数
		int egmax = 6;  // CGMODE EGの数

		// Collects event ids as boxed Integers, not slot numbers. bg slot i adds i, and cg, fg and
		// eg slot i add 6+3i, 7+3i and 8+3i, so fg slot 2 adds 13, which getSceneType and
		// toSceneSlot turn back into fg slot 2. Results run bg, cg, fg, eg, each in slot order.
		ArrayList scenelist = new ArrayList();  // 検索結果のシーンをこのリストに保持させる
		for(int i=0;i<bgmax;i++){                     // 背景
			int slotid = getSceneId(advEngine, "bg", i);
			if(slotid == desiresSceneId){
				scenelist.add(i);
			}
		}
		for(int i=0;i<cgmax;i++){                     // CG
			int slotid = getSceneId(advEngine, "cg", i);
			if(slotid == desiresSceneId){
				scenelist.add(6+i*3);
			}
		}
		for(int i=0;i<fgmax;i++){                     // FG
			int slotid = getSceneId(advEngine, "fg", i);
			if(slotid == desiresSceneId){
				scenelist.add(7+i*3);
			}
		}
		for(int i=0;i<egmax;i++){                     // EG
			int slotid = getSceneId(advEngine, "eg", i);
			if(slotid == desiresSceneId){
				scenelist.add(8+i*3);
			}
		}
		return scenelist;
	}
	
	/**
	 * 
	 * イベント番号からシーンデータの5・6番目を取り出す
	 * 
	 */
    public static int[] getSceneExtraDataBySlot(AdvEngine advEngine, int sceneSlot){
    	// Event id 9, for instance, becomes cg slot 1 and yields that slot's values 4 and 5.
    	return getSceneExtraData(advEngine, getSceneType(sceneSlot), toSceneSlot(sceneSlot));
    }

	/**
	 * シーンデータの5・6番目を取り出す
	 */
    public static int[] getSceneExtraData(AdvEngine advEngine, String sceneType, int sceneId){
	    	int[] e;
	    	e    =new int[2];
	    	int[] data =  getSceneData(advEngine, sceneType, sceneId);
	    	e[0] = data[5];
	    	e[1] =  data[6];
    	return e;
    }
    
    /**
     * イベント番号からシーンの種類 (bg/cg/fg/eg) を返す
     * 
     */
    public static String getSceneType(int eventId){
    	// Stays empty for ids the branches miss: for -1, (-1 - 6) % 3 is -1 in Java, which matches
    	// none of 0, 1 or 2.
    	String ans = "";
    	if(0 <= eventId && eventId <= 5){
    		ans = "bg";
    	}else{
	    	// Past the six bg ids, the remainder cycles 0, 1, 2 over cg, fg and eg, so 9 gives cg,
	    	// 10 gives fg and 11 gives eg.
	    	int rm = (eventId - 6) % 3;
	    	if(rm == 0){
	    		ans = "cg";
	    	}
	    	if(rm == 1){
	    		ans = "fg";
	    	}
	    	if(rm == 2){
	    		ans = "eg";
	    	}
    	}
    	return ans;
    }
    
	/**
	 * 特定のシーンのデータから要約を返す（先頭2要素は0固定）
	 */
    public static int[] getSceneSummary(AdvEngine advEngine, String sceneType,int sceneId){
    	int data [] = new int[3];
    	int step3ARY[] = getSceneData(advEngine, sceneType,sceneId);
    	data[0] = 0;
    	data[1] = 0;
    	// Index 7 of getSceneData is the slot's value 7, so eg slot 0 reads getValue(1307).
    	data[2] =  step3ARY[7];    	
    	return data;
    }
}
