/*
 * Sorts reviews by descending creation time, so larger time values come first and equal times
 * compare as 0; both times must be non-null.
 */
package welrator.models;

import java.util.Comparator;

/**
 * Orders reviews newest first.
 */
final class ReviewTimeComparator implements Comparator<Review> {

    public int compare(Review review, Review other)
    {
        if (review.getTime().longValue() > other.getTime().longValue()) {
            return -1;
        }
        if (review.getTime().longValue() == other.getTime().longValue()) {
            return 0;
        }
        return 1;
    }
}
