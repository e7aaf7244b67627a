/*
 * Maps a numeric error code to a title and description by scanning a table of pipe-separated
 * strings and splitting the matching entry.
 */
package com.payu.custombrowser;

import java.util.StringTokenizer;

public class GetErrorMessage {

    /*
    Error code, name and description, separated by '|'.
     */
    public String errorArray[] = {

            "-4|ERROR_AUTHENTICATION|User authentication failed on server",
            "-12|ERROR_BAD_URL|Malformed URL",
            "-6|ERROR_CONNECT|Failed to connect to the server",
            "-11|ERROR_FAILED_SSL_HANDSHAKE|Failed to perform SSL handshake",
            "-13|ERROR_FILE|Generic file error",
            "-14|ERROR_FILE_NOT_FOUND|File not found",
            "-2|ERROR_HOST_LOOKUP|Server or proxy hostname lookup failed",
            "-7|ERROR_IO|Failed to read or write to the server",
            "-5|ERROR_PROXY_AUTHENTICATION|User authentication failed on proxy",
            "-9|ERROR_REDIRECT_LOOP|Too many redirects",
            "-8|ERROR_TIMEOUT|Connection timed out",
            "-15|ERROR_TOO_MANY_REQUESTS|Too many requests during this load",
            "-1|ERROR_UNKNOWN|Generic error",
    };

    /*
     Returns the title and description for the given error code.
    */
    public ErrorMessages getErrorMessage(int pErrorCode) {

        ErrorMessages errorMessagesObject = new ErrorMessages();

        for (int i= 0; i < errorArray.length; i++){

            // The code is matched as text anywhere in the entry, and the loop has no break, so a
            // later matching entry overwrites values set by an earlier one; with no match, neither
            // setter is called.
            if (errorArray[i].contains(""+ pErrorCode + "")) {

                StringTokenizer stringToknizer = new StringTokenizer(errorArray[i], "|");
                stringToknizer.nextToken();
                errorMessagesObject.setTitle(stringToknizer.nextToken());
                errorMessagesObject.setDescription(stringToknizer.nextToken());
            }
        }

        return errorMessagesObject;
    }
}
