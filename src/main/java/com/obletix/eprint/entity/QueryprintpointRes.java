/*
 * Result of the print-point query: a result flag and the list of print points.
 */
package com.obletix.eprint.entity;

import java.util.List;

/**
 * 打印点查询返回结果
 */
public class QueryprintpointRes {

	/** 结果，1-成功 0-失败 */
	private String result;
	/** 打印点列表 */
	private List<PointList> pointList;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public List<PointList> getPointList() {
		return pointList;
	}

	public void setPointList(List<PointList> pointList) {
		this.pointList = pointList;
	}

}
