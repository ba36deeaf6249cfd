/*
 * Batch order query request that adds a member code and login token to the inherited request
 * fields. It overrides buildSign to hash those fields into a signature string.
 */
package com.obletix.eprint.entity;

import com.obletix.eprint.pay.wxpay.MD5Util;
import com.google.gdata.util.common.base.StringUtil;

/** 
* @ClassName: GroupQueryReq 
* @Description: 批次查询订单
*/
public class GroupQueryReq extends BaseReq {

	private static final long serialVersionUID = 9184987032635297110L;

	/**
	 * 会员代码
	 */
	private String memberCode;

	/**
	 * 登陆Token
	 */
	private String token;
	
	
	/**
     * @return memberCode
     */
	public String getMemberCode() {
		return memberCode;
	}
	/**
     * @param memberCode 要设置的 memberCode
     */
	public void setMemberCode(String memberCode) {
		this.memberCode = memberCode;
	}
	/**
     * @return token
     */
	public String getToken() {
		return token;
	}
	/**
     * @param token 要设置的 token
     */
	public void setToken(String token) {
		this.token = token;
	}
	
	/**
	 * Appends each non-null field as key=value& in fixed alphabetical key order and passes the
	 * whole string to MD5Util.MD5Encode with utf-8. For example, memberCode M1 and token T alone
	 * give memberCode=M1&token=T&, trailing ampersand included. When every field is null the
	 * builder is empty and "" is returned.
	 */
	@Override
	public String buildSign() {
		StringBuilder sb = new StringBuilder();
		//若传导sign的字段顺序不一致，就会导致验证签证错误
		if(this.getCharset() != null){
			sb.append("charset=").append(this.getCharset()).append("&");
		}
		if(this.getLanguage() != null){
			sb.append("language=").append(this.getLanguage()).append("&");
		}
        // A null field is skipped entirely, but an empty string is still appended as memberCode=&.
        if(this.getMemberCode() != null){
        	sb.append("memberCode=").append(this.getMemberCode()).append("&");
        }
        if(this.getTerminalCode() != null){
			sb.append("terminalCode=").append(this.getTerminalCode()).append("&");
		}
		if(this.getTerminalType() != null){
			sb.append("terminalType=").append(this.getTerminalType()).append("&");
		}
		if(this.getTerminalVersion() != null){
			sb.append("terminalVersion=").append(this.getTerminalVersion()).append("&");
		}
 		if(this.getToken() != null){
			sb.append("token=").append(this.getToken()).append("&");
		}
		if(this.getVersion() != null){
			sb.append("version=").append(this.getVersion()).append("&");
		}
		
		return StringUtil.isEmpty(sb.toString()) ? "" : MD5Util.MD5Encode(
				sb.toString(), "utf-8");
	}
	
	
}
