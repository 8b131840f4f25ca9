/*
 * Serializable holder for one string, read and written through getAppNumbers and setAppNumbers.
 */
package com.evbeza.exit;

import java.io.Serializable;

class AdsNumbers implements Serializable {

    private String numbersString;

    String getAppNumbers() {
        return numbersString;
    }

    void setAppNumbers(String numbersString) {
        this.numbersString = numbersString;
    }
}
