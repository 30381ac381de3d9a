/*
 * Callback interface with one method that receives a message's text.
 */
package com.fenrino.hungere;

public interface SmsListener {
    public void messageReceived(String messageText);
}
