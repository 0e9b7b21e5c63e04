/*
 * Masks part of a string with asterisks for display, keeping its length. formatUserNo hides a
 * centred run, formatLeft a leading run, formatRight a trailing run, and formatUserName the first
 * one or two characters. The methods share no state and build each result by substring and
 * concatenation.
 */
package com.highsoft.gzmobile.common;

public class FormatCommon {

	public static String formatUserNo(String field,int countS){
		String str1 = "";
		String str = "";
		if(field != null && field.length() >= countS){
			int	len = field.length();
			// The masked run starts at len/2 - countS/2. For example, "1234567890" with countS 4
			// keeps "123", masks four and keeps "890", giving "123****890". A null or shorter
			// field is returned unchanged.
			str1=field.substring(0,len/2-countS/2);
			str=field.substring(str1.length()+countS,len);
			for (int i=0;i<countS;i++){
				str1 = str1 + "*";
			}
			field = str1 + str;
		}
		
		return field;
	}
	
	public static String formatLeft(String field,int countS){
		String str1 = "";
		String str = "";
		int	len = 0;
		if(field != null && field.length() >= countS){
			len = field.length();
			str=field.substring(countS,len);
			for (int i=0;i<countS;i++){
				str1 = str1 + "*";
			}
			return str1 + str;
		}else if(field != null && field.length() < countS){
			len = field.length();
			str1="";
			for (int i=0;i<len-1;i++){
				str1 = str1 + "*";
			}
			str = "";
			if(len>0){
				str=field.substring(len-1,len);
			}			
			return str1 + str;
		}else{
			return "";
		}
	}
	
public static String formatUserName(String field){
		String str1 = "";
		String str = "";
		int	len = 0;
		// Fields longer than three characters lose two leading characters to "**", shorter ones
		// lose one. An empty string still yields "*".
		if(field != null && field.length() > 3){
			len = field.length();
			str1="**";
			str=field.substring(2,len);
			return str1 + str;
		}else if(field != null && field.length() <= 3){
			len = field.length();
			str1="*";
			str = "";
			if(len>0){
			str=field.substring(1,len);
			}
			
			return str1 + str;
		}else{
			return "";
		}
	}
	
	public static String formatRight(String field,int countS){
		String str1 = "";
		String str2 = "";
		int	len = 0;
		if(field != null && field.length() >= countS){
			len = field.length();
			str1=field.substring(0,len - countS);
			for (int i=0;i<countS;i++){
				str2 = str2 + "*";
			}
			return str1 + str2;
		}else if(field != null && field.length() < countS){
			str1="";
			for (int i=0;i<field.length()-1;i++){
				str1 = str1 + "*";
			}
			str2 = "";
			if(field.length() > 0){
				str2=field.substring(0,1);
			}			
			return str2+str1;
		}else{
			return "";
		}
	}
}
