/*
 * Serializable description of one payment method as offered to the payer: its code, display name,
 * type, password requirement, icon, amount and selection data, plus a flag for whether it can be
 * tapped. All but two values are held as strings, so callers compare or parse text rather than
 * numbers; only total and enabled are primitives.
 */
package com.ixtalor.paysdk.bean;

import java.io.Serializable;

/**
 * Payment method bean class
 */

public class PayTypeBean implements Serializable {
    private String pay_code;//"34",

    private String pay_code_name;//"微信支付",

    private String pay_type;//"2",
    private String must_pwd;//"0",


    private String secondaryPwd;
    /**
     * The only numeric field; it is 0 until setTotal is called.
     */
    private int total;
    private String has_choose;
    private String icon;
    /**
     * A count held as text, so callers must parse it before comparing it with numbers.
     */
    private String max_choose_num;
    private String strSelect;
    private String pay_amount;
    /**
     * Starts true, so a newly built method counts as tappable until setEnabled(false) is called.
     */
    private boolean enabled = true;//控制当前支付方式是否可以点击，按钮的变色需要用到

    public String getPay_code() {
        return pay_code;
    }

    public void setPay_code(String pay_code) {
        this.pay_code = pay_code;
    }

    public String getPay_code_name() {
        return pay_code_name;
    }

    public void setPay_code_name(String pay_code_name) {
        this.pay_code_name = pay_code_name;
    }

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public String getMust_pwd() {
        return must_pwd;
    }

    public void setMust_pwd(String must_pwd) {
        this.must_pwd = must_pwd;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getHas_choose() {
        return has_choose;
    }

    public void setHas_choose(String has_choose) {
        this.has_choose = has_choose;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getMax_choose_num() {
        return max_choose_num;
    }

    public void setMax_choose_num(String max_choose_num) {
        this.max_choose_num = max_choose_num;
    }

    public String getStrSelect() {
        return strSelect;
    }

    public void setStrSelect(String strSelect) {
        this.strSelect = strSelect;
    }

    public String getPay_amount() {
        return pay_amount;
    }

    public void setPay_amount(String pay_amount) {
        this.pay_amount = pay_amount;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getSecondaryPwd() {
        return secondaryPwd;
    }

    public void setSecondaryPwd(String secondaryPwd) {
        this.secondaryPwd = secondaryPwd;
    }
}
