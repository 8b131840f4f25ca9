package com.evbeza.exit;

import java.io.Serializable;

class AdsNumbers implements Serializable {

    private String numbersString;

    String getNumbersString() {
        return numbersString;
    }

    void setNumbersString(String numbersString) {
        this.numbersString = numbersString;
    }
}
