package com.mf.mpos.pub.swiper;

/** The swiper Controler.getISwiper returns, bound to its message receiver. */
public class BaseSwiper implements ISwiper {
    final ISwiperMsg msg;

    public BaseSwiper(ISwiperMsg msg) {
        this.msg = msg;
    }
}
