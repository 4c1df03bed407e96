/*
 * Sends typed text to the Google Places autocomplete service, lists the predictions in a
 * RecyclerView, and turns a tapped prediction into a full Place for a registered listener. The
 * Filter from getFilter calls fetchPredictions on its worker thread, which waits on the Places
 * request and converts each result into a Prediction. publishResults then replaces the predictions
 * list on the main thread and refreshes the rows. A row click in PlaceViewHolder sends a
 * fetchPlace request for that prediction's place id, and its success callback hands the Place to
 * the listener set through setListener, so setListener must be called before any row is tapped.
 */
package app.cart;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soltelio.choithramsnew.R;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.Place.Field;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PlacesAutocompleteAdapter
        extends RecyclerView.Adapter<PlacesAutocompleteAdapter.PlaceViewHolder>
        implements Filterable {
    private ArrayList<Prediction> predictions = new ArrayList<>();
    /**
     * Both styles are passed to the prediction text getters, but the results are turned into plain
     * strings with toString, so no styling reaches the rows.
     */
    private CharacterStyle boldStyle;
    private CharacterStyle regularStyle;
    private Context context;
    /**
     * Created once per adapter with Places.createClient, which needs the Places SDK to be
     * initialized before this constructor runs.
     */
    private final PlacesClient placesClient;
    /**
     * Null until setListener is called; a place fetched after a tap is delivered here without a
     * null check.
     */
    private PlaceSelectionListener listener;

    public PlacesAutocompleteAdapter(Context context) {
        this.context = context;
        boldStyle = new StyleSpan(Typeface.BOLD);
        regularStyle = new StyleSpan(Typeface.NORMAL);
        placesClient = Places.createClient(context);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence inputText) {
                FilterResults results = new FilterResults();

                // With null input the results keep null values, so publishResults leaves the
                // current list untouched.
                if (inputText != null) {
                    // The fetched list is handed to publishResults, which swaps it in on the main
                    // thread. fetchPredictions never returns null, so the check below always
                    // passes.
                    ArrayList<Prediction> fetched = fetchPredictions(inputText);

                    if (fetched != null) {
                        results.values = fetched;
                        results.count = fetched.size();
                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {
                // Any fetched result, empty or not, replaces the list and triggers a refresh.
                if (results != null && results.values != null) {
                    predictions = (ArrayList<Prediction>) results.values;
                    PlacesAutocompleteAdapter.this.notifyDataSetChanged();
                }
            }
        };
    }
    public interface PlaceSelectionListener {

        void onPlaceSelected(Place place);
    }
    /**
     * Blocks until the Places task finishes or 60 seconds pass, so it has to run off the main
     * thread, as performFiltering does. Each call starts a new session token.
     */
    private ArrayList<Prediction> fetchPredictions(CharSequence constraint) {

        final ArrayList<Prediction> placeList = new ArrayList<>();
        final AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();
        // Results are biased toward the rectangle between these two corners and limited by
        // setCountry to the given country code.
        final RectangularBounds bounds = RectangularBounds.newInstance(
                new LatLng(24.7921359,54.8904543),
                new LatLng(25.3585607,55.5650393));
        final FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                .setLocationBias(bounds)
                .setCountry("AE")
                .setSessionToken(token)
                .setQuery(constraint.toString())
                .build();
        Task<FindAutocompletePredictionsResponse> task = placesClient.findAutocompletePredictions(request);
        try {
            Tasks.await(task, 60, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            e.printStackTrace();
        }

        if (task.isSuccessful()) {
            FindAutocompletePredictionsResponse predictionsResponse = task.getResult();
            if (predictionsResponse != null) {

                for (AutocompletePrediction prediction : predictionsResponse.getAutocompletePredictions()) {
                    Log.i("PlacesAutoAdapter", prediction.getPlaceId());
                    // Each prediction keeps its place id for the later fetchPlace call, plus its
                    // primary and full text for display.
                    placeList.add(new Prediction(prediction.getPlaceId(),
                            prediction.getPrimaryText(regularStyle).toString(),
                            prediction.getFullText(boldStyle).toString()));
                }

            }

        }

        return placeList;
    }

    @Override
    public int getItemCount() {
        return predictions.size();
    }

    @Override
    public void onBindViewHolder(@NonNull PlaceViewHolder holder, int position) {

        // The full text goes into the address view and the primary text into the area view.
        holder.addressView.setText(predictions.get(position).fullText);
        holder.areaView.setText(predictions.get(position).primaryText);
    }

    @NonNull
    @Override
    public PlaceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.place_recycler_item_layout, parent, false);

        return new PlaceViewHolder(view);
    }
    public void setListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    public class PlaceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView areaView, addressView;

        PlaceViewHolder(View itemView) {
            super(itemView);
            areaView = itemView.findViewById(R.id.place_area);
            addressView = itemView.findViewById(R.id.place_address);
            LinearLayout itemLayout = itemView.findViewById(R.id.place_item_view);
            // The whole row is clickable, with this holder as its listener.
            itemView.setOnClickListener(this);
        }

      @Override
        public void onClick(View view) {
          int position = getAdapterPosition();
          // Skips taps on a row that has left the adapter, or whose position no longer fits a
          // shorter list published since it was bound.
          if (position != RecyclerView.NO_POSITION && position < predictions.size()) {

              String value = String.valueOf(predictions.get(position).placeId);
              FetchPlaceRequest request;
              // Only the id, name, coordinates and address are requested, so those are the fields
              // filled on the Place passed to the listener.
              request = FetchPlaceRequest.builder(value,
                      Arrays.asList(Field.ID, Field.NAME, Field.LAT_LNG, Field.ADDRESS))

                      .build();
              Task<FetchPlaceResponse> task = placesClient.fetchPlace(request);
              task.addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
                  @Override
                  public void onSuccess(FetchPlaceResponse fetchPlaceResponse) {
                      Place place = fetchPlaceResponse.getPlace();


                      listener.onPlaceSelected(place);
                  }
              });
              task.addOnFailureListener(new OnFailureListener() {
                  @Override
                  public void onFailure(@NonNull Exception e) {
                      // Only ApiException failures show a toast with the message; any other
                      // failure is dropped.
                      if (e instanceof ApiException) {
                          Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                      }

                  }
              });


          }
        }


    }

   /**
    * toString returns the primary text, so anything that shows a Prediction as text shows that
    * part only.
    */
   public class Prediction {
        public CharSequence placeId;
        public CharSequence primaryText;
        public CharSequence fullText;

        Prediction(CharSequence placeId, CharSequence primaryText, CharSequence fullText) {
            this.placeId = placeId;
            this.primaryText = primaryText;
            this.fullText = fullText;
        }

        @NonNull
        @Override
        public String toString() {
            return primaryText.toString();
        }
    }
}
