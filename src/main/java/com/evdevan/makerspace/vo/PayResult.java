package com.evdevan.makerspace.vo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The result string of an Alipay payment, of the form resultStatus={..};memo={..};result={..}. Only
 * resultStatus is kept; "9000" means paid.
 */
public class PayResult {
    private String resultStatus;

    public PayResult(String rawResult) {
        Matcher matcher = Pattern.compile("(?:^|;)resultStatus=\\{(.*?)\\}(?=;|$)", Pattern.DOTALL).matcher(rawResult);
        if (matcher.find()) {
            resultStatus = matcher.group(1);
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
