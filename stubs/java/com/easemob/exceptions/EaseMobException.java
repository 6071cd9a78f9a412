// Stand-in for the Easemob 2.x SDK (a messaging service), written for this app.
package com.easemob.exceptions;

public class EaseMobException extends Exception {
    public EaseMobException(String message) {
        super(message);
    }
}
