/*
 * Parses a semicolon-separated result string and keeps only the resultStatus value; every other
 * field is ignored.
 */
package com.quadebex.otogi;

/**
 * Alipay's payment result, read from its result string:
 * resultStatus={9000};memo={...};result={...}
 */
public class PayResult {
    private static final String RESULT_STATUS = "resultStatus={";

    private String resultStatus;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        // For "resultStatus={9000};memo={}" the first field yields 9000 once the prefix and
        // closing brace are stripped. On null input, or when no field matches, the status stays
        // null.
        for (String field : rawResult.split(";")) {
            if (field.startsWith(RESULT_STATUS) && field.endsWith("}")) {
                resultStatus = field.substring(RESULT_STATUS.length(), field.length() - 1);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
