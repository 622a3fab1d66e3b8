/*
 * Turns a %-separated list of decimal numbers into a string, one character per number.
 */
package com.zalnevex.util;

import java.util.StringTokenizer;

public class AdsDecryptUtil {
	public static void main(String[] args) {		
	}
	
	// 將以 % 分隔的數字字串還原成原字串，失敗時回傳 null
	public static String decrypt(String ssoToken){
		try {
			String temp="";
			String ad="";
			StringTokenizer st = new StringTokenizer(ssoToken, "%");
			while (st.hasMoreElements()) {
				temp= (String) st.nextElement();
				// E.g. "92%93%" yields 65 and 66, so "AB".
				int ascii=Integer.parseInt(temp)-27;// 每個數字減去 27 即為原字元
				ad= ad+(char)ascii;
			}
			return ad;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
