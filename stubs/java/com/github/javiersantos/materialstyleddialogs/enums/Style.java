// Stand-in for material-styled-dialogs' Style enum: only the style the app names.
package com.github.javiersantos.materialstyleddialogs.enums;

public enum Style {
    HEADER_WITH_ICON
}
