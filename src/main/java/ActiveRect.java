/**
 * The moving rectangle that Bulldoze holds in activeRect1. Nothing reads the field or calls a
 * member of it, so the class has none.
 */
class ActiveRect {
}
