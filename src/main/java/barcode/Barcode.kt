package barcode

/** The detector library's barcode result; only rawValue is read. */
typealias Barcode = com.google.android.gms.vision.barcode.Barcode
