/*
 * A Serializable holder of one movie's text values, with a getter and setter for each.
 * movugreat.parseMovie and FavoriteDao.getAll fill the eight list values, and MovieAdapter reads
 * them back into a tap's extras.
 */
package app.common;

import java.io.Serializable;

/**
 * One movie: the eight list values ("unid", "unmee", "ratun", "contun", "unthum", "descun",
 * "detum", "yago") and the links and flag of its detail.
 */
public class MovieItem implements Serializable {

    /**
     * All eight are kept as text as they arrive, so rating, view count and year are not parsed to
     * numbers here. Any value left unset stays null.
     */
    private String id, name, rating, viewCount, thumbnail, description, detail, year;
    /**
     * These are set apart from the eight list values. FavoriteDao's table has no columns for them,
     * so a movie read back from favourites has them null.
     */
    private String directUrl, downloadUrl, trailerUrl, flag;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getRating() { return rating; }
    public void setRating(String rating) { this.rating = rating; }

    public String getViewCount() { return viewCount; }
    public void setViewCount(String viewCount) { this.viewCount = viewCount; }

    public String getThumbnail() { return thumbnail; }
    public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getDetail() { return detail; }
    public void setDetail(String detail) { this.detail = detail; }

    public String getYear() { return year; }
    public void setYear(String year) { this.year = year; }

    public String getDirectUrl() { return directUrl; }
    public void setDirectUrl(String directUrl) { this.directUrl = directUrl; }

    public String getDownloadUrl() { return downloadUrl; }
    public void setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; }

    public void setTrailerUrl(String trailerUrl) { this.trailerUrl = trailerUrl; }

    public String getFlag() { return flag; }
    public void setFlag(String flag) { this.flag = flag; }
}
