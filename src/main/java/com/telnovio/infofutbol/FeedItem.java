/*
 * Holds one feed entry as plain strings plus a media list; every setter stores the reference it is
 * given and every getter returns it, so the media list is shared, not copied.
 */
package com.telnovio.infofutbol;

import java.util.List;

/**
 * One RSS item, filled by RssParser. getTitle stays null until the first title is set.
 */
public class FeedItem {

	private String title;
	private String link;
	private String description;
	private String pubDate;
	/**
	 * The enclosure URL, per RulesTest, kept apart from the media:content URLs.
	 */
	private String imagen;
	/**
	 * Stays null until setMediaList is called.
	 */
	private List<MediaContent> mediaList;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getImagen() {
		return imagen;
	}

	public void setImagen(String imagen) {
		this.imagen = imagen;
	}

	public List<MediaContent> getMediaList() {
		return mediaList;
	}

	public void setMediaList(List<MediaContent> mediaList) {
		this.mediaList = mediaList;
	}
}
