package com.syretro.httplib;

public final class R {
    private R() {
        // This class is not publicly instantiable
    }
}
