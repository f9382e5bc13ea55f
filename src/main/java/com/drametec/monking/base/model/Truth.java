/*
 * Read-only question with its answer list; answer is null, not empty, when the response omits it.
 */
package com.drametec.monking.base.model;

import java.util.List;

/**
 * A truth question with its answers (GET user/truth).
 */
public class Truth {

    private String content;
    private List<String> answer;

    public String getContent() {
        return content;
    }

    public List<String> getAnswer() {
        return answer;
    }
}
