package app.base

/** Marker for every screen a presenter drives. */
interface BaseView
