/*
 * Holds one purchase order (product, price, server, role, cp number, game name) and makes it
 * Parcelable so it can be passed between Android components. writeToParcel and the Parcel
 * constructor must handle the nine fields in the same order, because a Parcel keeps no field
 * names. A new field has to go at the same position in both methods.
 */
package com.ixtalor.sdk.open.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 游戏的充值订单
 */
public class OrderBody implements Parcelable {

    private String productName;
    private String productDesc;
    /**
     * Kept as a boxed Double so an unset price can stay null; writeValue and readValue carry that
     * null through a Parcel, which writeDouble could not.
     */
    private Double productPrice;
    private String gameServerId;
    private String gameServerName;
    private String roleId;
    private String roleName;
    private String cpNumber;
    private String gameName;

    public OrderBody() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; swapping two readString calls here would,
     * for example, swap roleId and roleName on every order that crosses a Parcel.
     */
    protected OrderBody(Parcel in) {
        productName = in.readString();
        productDesc = in.readString();
        // readValue returns Object, so the cast is needed; a null written by writeValue comes back
        // as null.
        productPrice = (Double) in.readValue(Double.class.getClassLoader());
        gameServerId = in.readString();
        gameServerName = in.readString();
        roleId = in.readString();
        roleName = in.readString();
        cpNumber = in.readString();
        gameName = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR; the system uses it to rebuild an OrderBody from a
     * Parcel and to allocate typed arrays.
     */
    public static final Creator<OrderBody> CREATOR = new Creator<OrderBody>() {
        @Override
        public OrderBody createFromParcel(Parcel in) {
            return new OrderBody(in);
        }

        @Override
        public OrderBody[] newArray(int size) {
            return new OrderBody[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the written contents include no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productName);
        dest.writeString(productDesc);
        dest.writeValue(productPrice);
        dest.writeString(gameServerId);
        dest.writeString(gameServerName);
        dest.writeString(roleId);
        dest.writeString(roleName);
        dest.writeString(cpNumber);
        dest.writeString(gameName);
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public Double getProductPrice() {
        return productPrice;
    }

    /**
     * Takes a primitive double, so this setter can never put the price back to null; autoboxing
     * stores it as a Double.
     */
    public void setProductPrice(double productPrice) {
        this.productPrice = productPrice;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public void setGameServerName(String gameServerName) {
        this.gameServerName = gameServerName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getCpNumber() {
        return cpNumber;
    }

    public void setCpNumber(String cpNumber) {
        this.cpNumber = cpNumber;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }
}
