// Stand-in for the Cordova web chrome's prompt-result callback interface.
package org.apache.cordova;

public interface i0_2 {
    void completePrompt(String str, boolean confirmed);
}
