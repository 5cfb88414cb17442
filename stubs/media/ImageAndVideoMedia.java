/*
 * Stand-in for one of androidx.activity's PickVisualMedia types (an AAR that Maven puts on no
 * class path), under the name the project uses.
 */
package media;

public final class ImageAndVideoMedia implements VisualMedia {
}
