/*
 * A plain bean for one everyday function: its id, its selected status and its display order, all
 * kept as strings and read or set through getters and setters.
 */
package com.highsoft.gzmobile.entity;

/**
 * 生活常用功能实体类
 */
public class FunctionItemEntity {
    private String funId;           //功能ID

    private String status;          //是否选中

    private String displaySn;       //显示顺序

    public String getFunId() {
        return funId;
    }

    public void setFunId(String funId) {
        this.funId = funId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDisplaySn() {
        return displaySn;
    }

    public void setDisplaySn(String displaySn) {
        this.displaySn = displaySn;
    }
}
