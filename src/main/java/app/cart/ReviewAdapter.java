/*
 * Binds each review to a row that shows the reviewer's name, title, body, date text and star
 * rating; the context argument is accepted but not kept.
 */
package app.cart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soltelio.choithramsnew.R;

import models.Review;

import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ReviewViewHolder> {

/**
 * Kept as given, so the caller's later changes appear only after the caller notifies the adapter.
 */
private List<Review> reviews;

public ReviewAdapter(List<Review> reviews, Context context) {
        this.reviews = reviews;
        }

@Override
public ReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.reviews_item, parent, false);
        return new ReviewViewHolder(view);
        }

@Override
public void onBindViewHolder(ReviewViewHolder holder, int position) {
        Review review = reviews.get(position);

        holder.customerName.setText(review.getName());
        holder.descText.setText(review.getTitle());
        holder.descLongText.setText(review.getBody());
        // The date is shown exactly as the model returns it, without formatting.
        holder.daysAgoText.setText(review.getDate());
        // The score is converted to a Float before it sets the number of filled stars.
        holder.ratingBar.setRating(Float.valueOf(review.getScore()));
        }

@Override
public int getItemCount() {
        return reviews.size();
        }

public class ReviewViewHolder extends RecyclerView.ViewHolder {
    TextView customerName;
    MaterialRatingBar ratingBar;
    TextView descText, descLongText, daysAgoText, reportText;

public ReviewViewHolder(View itemView) {
        super(itemView);
        customerName = itemView.findViewById(R.id.customer);
        ratingBar = itemView.findViewById(R.id.simpleRatingBar);
        descText = itemView.findViewById(R.id.desc);
        descLongText = itemView.findViewById(R.id.desc_l);
        daysAgoText = itemView.findViewById(R.id.daysago);
        reportText = itemView.findViewById(R.id.report);
        }
        }
        }
