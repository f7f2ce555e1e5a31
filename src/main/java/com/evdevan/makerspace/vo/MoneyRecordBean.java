/*
 * Carries one wallet record row with every value kept as text, so amounts, balances and times are
 * never parsed here. Which fields are filled depends on the list the row came from: balance-change
 * rows leave bank, cardno, name and state unset, and withdrawal rows leave type, bz and balance
 * unset.
 */
package com.evdevan.makerspace.vo;

/**
 * One row of the wallet records: a balance change from USER_GOLDINGOT_LIST (money signed, type,
 * bz, balance after it) or a withdrawal from GET_MY_MONET (money, bank, cardno, name, state).
 */
public class MoneyRecordBean {
    private String id;
    /**
     * Kept as the text received. For balance changes the sign is part of the string, so any sum or
     * comparison must parse it first.
     */
    private String money;
    private String type;
    private String bz;
    /**
     * Only balance-change rows fill this. It stays null on withdrawal rows, so display code must
     * check for null before using it.
     */
    private String balance;
    private String bank;
    private String cardno;
    private String name;
    /**
     * Withdrawal: "1" being handled.
     */
    private String state;
    /**
     * Stored exactly as the server sends it; no date format is imposed or checked here.
     */
    private String time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBz() {
        return bz;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getCardno() {
        return cardno;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
