/*
 * Acts as a cache key built from a type code, an area code, two flags and four string lists
 * describing filters and blank entries. hashCode and equals work together so that two keys with
 * the same field values find the same cache entry. Every field has a public setter and the lists
 * are handed out by reference, so a key must not change after it is stored in a hash-based map, or
 * its hash moves and the entry can no longer be found.
 */
package com.highsoft.gzmobile.common;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存key
 */
public class ParamKey {
	
	/**
	 * 数据类型标识
	 */
	private String typeCode = null;
	
	/**
	 * 地区标识
	 */
	private String areaCode = null;
	
	/**
	 * 是否带参数
	 */
	private boolean blank = false;
	
	/**
	 * 空缓存key
	 */
	private List<String> blankValue = new ArrayList<String>();
	
	/**
	 * 过滤条件名
	 */
	private List<String> filterName = new ArrayList<String>();
	
	/**
	 * 过滤条件值
	 */
	private List<String> filterValue = new ArrayList<String>();
	
	/**
	 * 过滤条件比较运算符
	 */
	private List<String> filterOperator = new ArrayList<String>();
	
	/**
	 * 允许比较所有操作符
	 */
	private boolean small = true;
	
	/**
	 * Starts at 17 and adds 37 times the hash of each non-null field, letting overflow wrap. blank
	 * and small are left out, which still keeps equal keys equal in hash. Because every term uses
	 * the same factor, swapping the typeCode and areaCode values gives the same hash, and equals
	 * still tells such keys apart. List hashes depend on element order, so the same filters in a
	 * different order make a different key.
	 */
	@Override
	public int hashCode() {
		int hash = 17;
		if(typeCode != null){
			hash += typeCode.hashCode() * 37;
		}
		if(areaCode != null){
			hash += areaCode.hashCode() * 37;
		}
		if(filterName != null){
			hash += filterName.hashCode() * 37;
		}
		if(filterOperator != null){
			hash += filterOperator.hashCode() * 37;
		}
		if(filterValue != null){
			hash += filterValue.hashCode() * 37;
		}
		if(blankValue != null){
			hash += blankValue.hashCode() * 37;
		}
		return hash;
	}
	
	/**
	 * The lists are compared with their own equals, element by element and in order, without null
	 * checks. All four lists must therefore be non-null whenever keys are compared.
	 */
	@Override
	public boolean equals(Object obj) {
		if(this == obj){
			return true;
		}
		if(obj == null){
			return false;
		}
		if(getClass() != obj.getClass()){
			return false;
		}
		ParamKey paramItems = (ParamKey)obj;
		boolean isEqual = true;
		// Two null codes count as equal, while one null and one non-null code count as different.
		if(this.typeCode != null && paramItems.typeCode != null){
			if(!this.typeCode.equals(paramItems.typeCode)){
				isEqual = false;
			}
		}else if(this.typeCode != null || paramItems.typeCode != null){
			isEqual = false;
		}
		if(this.areaCode != null && paramItems.areaCode != null){
			if(!this.areaCode.equals(paramItems.areaCode)){
				isEqual = false;
			}
		}else if(this.areaCode != null || paramItems.areaCode != null){
			isEqual = false;
		}
		// The two flags and the four lists are only compared after both codes have matched.
		if(isEqual && this.blank == paramItems.blank && this.filterName.equals(paramItems.filterName)
				&& this.filterValue.equals(paramItems.filterValue) && this.filterOperator.equals(paramItems.filterOperator)
				&& this.blankValue.equals(paramItems.blankValue) && this.small == paramItems.small){
			return true;
		}else{
			return false;
		}
	}

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public boolean isBlank() {
		return blank;
	}

	public void setBlank(boolean blank) {
		this.blank = blank;
	}

	public List<String> getFilterName() {
		return filterName;
	}

	public void setFilterName(List<String> filterName) {
		this.filterName = filterName;
	}

	public List<String> getFilterValue() {
		return filterValue;
	}

	public void setFilterValue(List<String> filterValue) {
		this.filterValue = filterValue;
	}

	public List<String> getFilterOperator() {
		return filterOperator;
	}

	public void setFilterOperator(List<String> filterOperator) {
		this.filterOperator = filterOperator;
	}

	public boolean isSmall() {
		return small;
	}

	public void setSmall(boolean small) {
		this.small = small;
	}

	public List<String> getBlankValue() {
		return blankValue;
	}

	public void setBlankValue(List<String> blankValue) {
		this.blankValue = blankValue;
	}
}
