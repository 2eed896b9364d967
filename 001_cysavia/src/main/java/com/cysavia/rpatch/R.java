package com.cysavia.rpatch;

public final class R {
    private R() {}
}
