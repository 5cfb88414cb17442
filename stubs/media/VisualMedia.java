/*
 * Stand-in for androidx.activity's PickVisualMedia.VisualMediaType (an AAR that Maven puts on
 * no class path), under the name the project uses.
 */
package media;

public interface VisualMedia {
}
