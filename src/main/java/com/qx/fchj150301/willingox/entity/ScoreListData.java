/*
 * A named, dated score list whose detail lines start as an empty list.
 */
package com.qx.fchj150301.willingox.entity;

import java.util.ArrayList;

public class ScoreListData {
	public String id;
	public String name;
	public String date;
	public ArrayList<ScoreDetailData> detailList = new ArrayList<ScoreDetailData>();
}
