/*
 * Pairs a list of funding cards with a list of billing addresses. The two lists are independent,
 * and no index correspondence is enforced.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.util.List;

public class AllCards {
    private List<FundingCard> fundingCardList;
    private List<BillingAddress> billingAddressList;

    /**
     * Stores the given list references as they are, so later changes to those lists show through
     * this object, and null lists stay null.
     */
    public AllCards(List<FundingCard> fundingCardList, List<BillingAddress> billingAddressList) {
        this.fundingCardList = fundingCardList;
        this.billingAddressList = billingAddressList;
    }

    public List<FundingCard> getFundingCardList() {
        return fundingCardList;
    }

    public void setFundingCardList(List<FundingCard> fundingCardList) {
        this.fundingCardList = fundingCardList;
    }

    public List<BillingAddress> getBillingAddressList() {
        return billingAddressList;
    }

    public void setBillingAddressList(List<BillingAddress> billingAddressList) {
        this.billingAddressList = billingAddressList;
    }
}
