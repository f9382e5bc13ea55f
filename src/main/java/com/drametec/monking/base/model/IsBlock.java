/*
 * Read-only flag wrapper whose is_block defaults to 0 when the response omits it.
 */
package com.drametec.monking.base.model;

/**
 * Whether a user is blocked (GET user/blocks/{id}).
 */
public class IsBlock {

    /** 1 = blocked */
    private int is_block;

    public int getIs_block() {
        return is_block;
    }
}
