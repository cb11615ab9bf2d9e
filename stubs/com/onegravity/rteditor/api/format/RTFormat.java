// Stand-in for the rich-text editor library com.onegravity.rteditor, which no registry here serves.
package com.onegravity.rteditor.api.format;

/**
 * The formats that RTEditText.getText(RTFormat) can give; only HTML is used.
 */
public enum RTFormat {
    HTML
}
