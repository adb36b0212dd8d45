// Stand-in for the Cordova web chrome's prompt-result callback interface.
package org.apache.cordova;

public interface PromptCompleter {
    void completePrompt(String value, boolean confirmed);
}
