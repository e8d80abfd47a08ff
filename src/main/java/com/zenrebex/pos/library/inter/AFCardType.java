/*
 * Card kinds a listener receives through onDetectedCard: all, magnetic, IC or RF.
 */
package com.zenrebex.pos.library.inter;

public enum AFCardType {
    ALL_CARD,
    MAGNETIC_CARD,
    IC_CARD,
    RF_CARD;

    private AFCardType() {
    }
}
