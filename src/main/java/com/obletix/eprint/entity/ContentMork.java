/*
 * Plain holder for five string values describing one image entry. Every field starts null and is
 * read back exactly as its setter stored it, with no checks or conversion.
 */
package com.obletix.eprint.entity;

/** 
* @ClassName: ContentMork 
* @Description: 图片所需数据  子类
*/
public class ContentMork {
	/**
	 * 缩略图地址
	 */
	private String image;
	/**
	 * 文件所在播放机编号
	 */
	private String codes;
	/**
	 * 文件份数
	 */
	private String count;
	/**
	 * APICE码
	 */
	private String apice;
	/**
	 * 金额
	 */
	private String money;
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getCodes() {
		return codes;
	}
	public void setCodes(String codes) {
		this.codes = codes;
	}
	/**
	 * Count and money are kept as strings, so callers must parse them before doing any arithmetic.
	 */
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getApice() {
		return apice;
	}
	public void setApice(String apice) {
		this.apice = apice;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	
}
