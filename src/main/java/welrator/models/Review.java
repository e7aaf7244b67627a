/*
 * A JPA entity mapped to the REVIEW table that records one rating with its text, the reviewer's
 * id, name and picture, the rated user's id and a creation time. A shared comparator lets callers
 * sort reviews newest first, and User.setReviews averages the rating values of a list of these.
 */
package welrator.models;

import java.util.Comparator;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "REVIEW")
public class Review {

    /**
     * One shared ReviewTimeComparator instance; sorting with it puts larger time values first and
     * throws NullPointerException if any review has a null time.
     */
    public static Comparator<Review> compare_by_time = new ReviewTimeComparator();

    @Column(name = "reviewer_pic_url")
    String pic_url;
    /**
     * Starts at 0 rather than null, so a review never given a rating still counts as 0 when
     * User.setReviews averages ratings.
     */
    @Column(name = "rating")
    Integer rating = 0;
    @GeneratedValue
    @Id
    @Column(name = "review_id")
    Long review_id;
    @Column(name = "reviewer_id")
    Long reviewer_id;
    @Column(name = "reviewer_name")
    String reviewer_name;
    @Column(name = "text")
    String text;
    @Column(name = "creation_time")
    Long time;
    @Column(name = "user_id")
    Long user_id;

    public String getPic_url() {
        return pic_url;
    }

    public Integer getRating() {
        return rating;
    }

    public Long getReview_id() {
        return review_id;
    }

    public Long getReviewer_id() {
        return reviewer_id;
    }

    public String getReviewer_name() {
        return reviewer_name;
    }

    public String getText() {
        return text;
    }

    public Long getTime() {
        return time;
    }

    public Long getUser_id() {
        return user_id;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public void setRating(Integer rating) {
        this.rating = rating;
    }

    public void setReview_id(Long review_id) {
        this.review_id = review_id;
    }

    public void setReviewer_id(Long reviewer_id) {
        this.reviewer_id = reviewer_id;
    }

    public void setReviewer_name(String reviewer_name) {
        this.reviewer_name = reviewer_name;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }
}
