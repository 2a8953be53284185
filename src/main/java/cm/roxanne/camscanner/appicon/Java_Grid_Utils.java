package cm.roxanne.camscanner.appicon;

import java.util.ArrayList;

/**
 * State of the exit screen's promoted apps, shared between Exit and SimpleAdapter2.
 */
public class Java_Grid_Utils {
    // Entries "<package>_<name>" of the promoted apps that are not installed.
    public static ArrayList<String> packArr2 = new ArrayList<>();
    // True once a fetch left at least one app to show.
    public static boolean packageisLoad2 = false;
}
