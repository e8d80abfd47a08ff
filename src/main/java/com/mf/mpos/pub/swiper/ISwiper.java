package com.mf.mpos.pub.swiper;

/** A swiper as Controler.getISwiper hands it out. */
public interface ISwiper {
}
