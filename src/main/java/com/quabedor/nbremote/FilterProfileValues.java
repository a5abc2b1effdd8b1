/*
 * Fixed set of filter profiles, each carrying the label its toString returns; RarArchives returns
 * "Rar Archives", with a space.
 */
package com.quabedor.nbremote;

public enum FilterProfileValues {

    None("None"),
    Global("Global"),
    MP3("MP3"),
    Multimedia("Multimedia"),
    Pictures("Pictures"),
    RarArchives("Rar Archives");

    private final String profileString;

    FilterProfileValues(String argument){
        this.profileString = argument;
    }

    @Override
    public String toString() {
        return profileString;
    }

}
