package com.mf.mpos.pub.swiper;

/** Receiver of a swiper's messages. */
public interface ISwiperMsg {
}
