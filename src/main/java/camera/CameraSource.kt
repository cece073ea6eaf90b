package camera

/** The scan screen's camera source, one class under both names. */
typealias CameraSource = app.camera.CameraSource
