/*
 * Stand-in for androidx.activity's PickVisualMediaRequest (an AAR that Maven puts on no class
 * path), under the name the project uses: the picked media type and the optional item limit.
 */
package media;

public final class MediaPickRequest {
    public final VisualMedia mediaType;
    public final Long limit;

    public MediaPickRequest(VisualMedia mediaType, Long limit) {
        this.mediaType = mediaType;
        this.limit = limit;
    }
}
