/*
 * Static validators; the regex checks use String.matches, which must match the whole string, and
 * return false for null.
 */
package com.highsoft.gzmobile.common;

/**
 * 表单校验，返回true表示合法。
 */
public class FormCheck {

	/**
	 * 11位手机号码
	 */
	public static boolean checkIsPhone(String value) {
		// Example: "13800138000" passes; twelve digits, or a first digit other than 1, fail.
		return value != null && value.matches("1\\d{10}");
	}

	/**
	 * 手机号码格式
	 */
	public static boolean isPhone(String value) {
		return checkIsPhone(value);
	}

	/**
	 * 手机或固定电话（0000-0000000）
	 */
	public static boolean checkIsPhoneOrTel(String value) {
		// A landline needs a 0, two or three more digits, a hyphen and seven or eight digits, as
		// in "020-12345678".
		return checkIsPhone(value) || (value != null && value.matches("0\\d{2,3}-\\d{7,8}"));
	}

	public static boolean checkEmailByValue(String value) {
		return value != null && value.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/**
	 * 6位数字的邮政编码
	 */
	public static boolean checkPostCodeByValue(String value) {
		return value != null && value.matches("\\d{6}");
	}

	/**
	 * 数字，可带小数；负号由调用方另行判断。
	 */
	public static boolean isDigit(String value) {
		return value != null && value.matches("-?\\d+(\\.\\d+)?");
	}

	/**
	 * 正数且小数位数不多于四位
	 */
	public static boolean checkbit(String value) {
		// "12.3456" passes; "12.34567", "12." and "-1" fail.
		return value != null && value.matches("\\d+(\\.\\d{1,4})?");
	}

	/**
	 * 密码为8-16位字母和数字组合
	 */
	public static boolean pwdTest(String value) {
		// The two lookaheads require at least one digit and one letter; any other character, such
		// as "_", fails.
		return value != null && value.matches("(?=.*\\d)(?=.*[A-Za-z])[A-Za-z0-9]{8,16}");
	}

	/**
	 * 客户昵称不能小于四字节（汉字按两字节计）
	 */
	public static boolean loginNameTest(String value) {
		return Util.getWideLength(value) * 2 >= 4;
	}
}
