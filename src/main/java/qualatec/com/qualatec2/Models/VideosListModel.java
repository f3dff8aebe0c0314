package qualatec.com.qualatec2.Models;

import java.io.Serializable;

/**
 * One video of the media store. Lists of it travel in intents, so it stays serializable.
 */
public class VideosListModel implements Serializable {
    public String id;
    public String filePath;
    public String title;
    public String mimeType;
    public long duration;
    public long size;

    public String getId() {
        return id;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getTitle() {
        return title;
    }
}
