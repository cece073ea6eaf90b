package preview

/**
 * Width and height of a camera preview, as the camera delivers its frames (sensor orientation).
 */
data class PreviewSize(val width: Int, val height: Int)
