package com.drametec.monking.base.event;

/**
 * Holds one token string, fixed at construction; it may be null.
 */
public class HuaweiTokenEvent {
        private String text;
        public HuaweiTokenEvent(String text) {
            this.text = text;
        }
        public String getText() {
            return this.text;
        }
    }
