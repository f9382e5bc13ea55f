/*
 * Immutable event holding a single token string, fixed by the constructor and only read
 * afterwards.
 */
package com.drametec.monking.base.event;

public class HuaweiTokenEvent {
        private String token;
        public HuaweiTokenEvent(String token) {
            this.token = token;
        }
        public String getToken() {
            return this.token;
        }
    }
