package app.main.model;

/**
 * A category: its id ("cid"), name ("name") and image link ("imgs").
 */
public class MovieCategory {

    private String id, name, image;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
}
