/*
 * Lists the downloads PRDownloader still holds as queued, running, paused or cancelled, and lets
 * the user pause, resume or delete each one. onStart forces a reload. The reload rebuilds the list
 * from PRDownloader, tells the host activity to refresh its counts, and then shows either the
 * RecyclerView or the empty-state text. The fragment's downloads list and the adapter's items are
 * the same ArrayList object, so a rebuild reaches the adapter once it is notified. Each bind reads
 * the live status again, so a row can show Completed or Unknown even though the list filter leaves
 * those states out.
 */
package app.downloads;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db.DownloadDao;
import app.model.DownloadStatus;

import com.downloader.PRDownloader;
import com.downloader.Status;
import com.downloader.request.DownloadRequest;
import com.orhanobut.logger.Logger;
import com.midatec.videodownloader.R;
import com.midatec.videodownloader.activity.DownloadsListActivity;
import com.midatec.videodownloader.activity.MyApplication;

import java.util.ArrayList;

public class DownloadingFragment extends Fragment {

	private RecyclerView recyclerView;
	private TextView noItemsText;
	private DownloadsAdapter adapter;
	/**
	 * Shared by reference with the adapter's items. A forced reload clears and refills it in place
	 * rather than replacing it.
	 */
	private ArrayList<DownloadStatus> downloads = new ArrayList<DownloadStatus>();
	/**
	 * Created on the first confirmed delete and reused after that.
	 */
	DownloadDao downloadDb;
	/**
	 * Set in onCreateView. reloadDownloads and the adapter both read it, so neither may run before
	 * the view exists.
	 */
	DownloadsListActivity activity;

	/**
	 * Reflects the last forced reload, because a non-forced reload leaves the list unchanged.
	 */
	public int getDownloadCount() {
		return downloads.size();
	}
	/**
	 * With isForce false the list is not fetched again; the adapter is only told to rebind, which
	 * reads each row's status from PRDownloader again. Needs recyclerView, noItemsText and
	 * activity, which are all set in onCreateView.
	 */
	public void reloadDownloads(boolean isForce) {
		if (isForce) {
			downloads.clear();

			// A null result leaves the list empty, so the empty-state text is shown.
			ArrayList<DownloadRequest> downloadRequests = PRDownloader.getDownloads();
			if (downloadRequests != null) {
				Logger.i("downloadRequests :: " + downloadRequests.size());
				for (DownloadRequest down : downloadRequests) {
					// Only downloads that are not finished (or were cancelled) are listed
					if (down.getStatus() == Status.PAUSED || down.getStatus() == Status.RUNNING ||
							down.getStatus() == Status.QUEUED || down.getStatus() == Status.CANCELLED) {
						DownloadStatus downloadStatus = new DownloadStatus();
						// Every later status, pause, resume and cancel call reads the download id.
						downloadStatus.setDownloadId(down.getDownloadId());
						downloadStatus.setDirPath(down.getDirPath());
						downloadStatus.setFileName(down.getFileName());
						downloadStatus.setUrl(down.getUrl());
						downloads.add(downloadStatus);
					}
				}

			}

			// Runs after every forced rebuild, even when the list ends up empty.
			activity.refreshCounts();
		}
        if (downloads != null && downloads.size() > 0) {
           // The first non-empty load of each view creates the adapter, and later loads reuse it.
           if (recyclerView.getAdapter() == null) {
               adapter = new DownloadsAdapter(downloads);
               recyclerView.setAdapter(adapter);
           } else {
               // setItems hands over the same list object the adapter already holds;
               // notifyDataSetChanged is what makes every row bind again.
               adapter.setItems(downloads);
               adapter.notifyDataSetChanged();
           }
            recyclerView.setVisibility(View.VISIBLE);
            noItemsText.setVisibility(View.GONE);
        } else {
            noItemsText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		// The host must be a DownloadsListActivity, or this cast throws ClassCastException.
		activity = (DownloadsListActivity) getActivity();
		View rootView = inflater.inflate(R.layout.downloads_fragment, container, false);
		
		recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity,  RecyclerView.VERTICAL, false));
        noItemsText = rootView.findViewById(R.id.no_items);
        // Stays hidden until the first reload chooses between the list and the empty text.
        noItemsText.setVisibility(View.GONE);
		return rootView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// onStart runs after onCreateView, so the views exist. Each return to the fragment fetches
		// the list from PRDownloader again.
		reloadDownloads(true);
	}


	class DownloadsAdapter extends RecyclerView.Adapter<DownloadsAdapter.ViewHolder> {

	    /**
	     * The same object as the fragment's downloads list.
	     */
	    private ArrayList<DownloadStatus> items;

	    class ViewHolder extends RecyclerView.ViewHolder {
	        TextView titleText;
	        TextView statusText;
	        TextView sizeText;
	        ProgressBar progressBar;

	        ImageView startButton;
	        ImageView deleteButton;

	        public ViewHolder(View view) {
	            super(view);
	            titleText = view.findViewById(R.id.title_text);
	            progressBar = view.findViewById(R.id.download_progressbar);
	            sizeText = view.findViewById(R.id.size_text);
	            statusText = view.findViewById(R.id.status_text);
	            startButton = view.findViewById(R.id.start_download);
	            deleteButton = view.findViewById(R.id.delete_download);
	        }
	    }

	    public DownloadsAdapter(ArrayList<DownloadStatus> items) {
	        this.items = items;
	    }

	    @Override
	    public void onBindViewHolder(DownloadsAdapter.ViewHolder holder, int position) {
	        // Declared final so the click listeners below act on this row's download.
	        final DownloadStatus download = items.get(position);
	        holder.titleText.setText(download.getFileName());
			Status status = PRDownloader.getStatus(download.getDownloadId());
			// The start button's tag tells its click handler whether to pause or resume
			switch (status) {
				case RUNNING:
					holder.statusText.setText("Downloading");
					holder.startButton.setVisibility(View.VISIBLE);
					holder.startButton.setImageResource(R.drawable.ic_download_pause);
					holder.startButton.setTag("running");
					// Every state except UNKNOWN passes this row's progress bar, size text and
					// status text to MyApplication.trackDownload, together with this fragment.
					MyApplication.trackDownload(activity, DownloadingFragment.this, download.getDownloadId(), holder.progressBar, holder.sizeText, holder.statusText);
					break;
				case QUEUED:
					holder.statusText.setText("Queued");
					holder.startButton.setVisibility(View.GONE);
					MyApplication.trackDownload(activity, DownloadingFragment.this, download.getDownloadId(), holder.progressBar, holder.sizeText, holder.statusText);
					break;
				case PAUSED:
					holder.statusText.setText("Paused");
					holder.startButton.setVisibility(View.VISIBLE);
					holder.startButton.setImageResource(R.drawable.ic_download_start);
					holder.startButton.setTag("paused");
					MyApplication.trackDownload(activity, DownloadingFragment.this, download.getDownloadId(), holder.progressBar, holder.sizeText, holder.statusText);
					break;
				case COMPLETED:
					holder.statusText.setText("Completed");
					holder.startButton.setVisibility(View.GONE);
					MyApplication.trackDownload(activity, DownloadingFragment.this, download.getDownloadId(), holder.progressBar, holder.sizeText, holder.statusText);
					break;
				case UNKNOWN:
					holder.statusText.setText("Unknown");
					holder.startButton.setVisibility(View.GONE);
					break;
				case CANCELLED:
					holder.statusText.setText("Cancelled");
					holder.startButton.setVisibility(View.GONE);
					MyApplication.trackDownload(activity, DownloadingFragment.this, download.getDownloadId(), holder.progressBar, holder.sizeText, holder.statusText);
					break;
			}
	        // Rows are recycled, so each bind sets a new listener that replaces the one left by
	        // the previous item.
	        holder.startButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getTag() != null) {
						if (v.getTag().toString().equals("running")) {
							PRDownloader.pause( download.getDownloadId());
						} else {
							PRDownloader.resume( download.getDownloadId());
						}
						// A non-forced reload only rebinds, so the switch above reads the new
						// status and swaps the icon and the tag.
						reloadDownloads(false);
					}
				}
			});
	        // A delete goes through a confirmation dialog before anything is cancelled.
	        holder.deleteButton.setOnClickListener(new DeleteClickListener(download));
	    }
		
	    
        /**
         * Keeps the DownloadStatus of the row it was bound to; the nested confirm listener reads
         * it.
         */
        class DeleteClickListener implements View.OnClickListener {
			private final DownloadStatus download;

			DeleteClickListener(DownloadStatus item) {
				this.download = item;
			}
			
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Confirm");
                builder.setMessage("Do you really want to delete this download?");

                // No gets a null listener, so it only dismisses the dialog.
                builder.setPositiveButton("Yes", new ConfirmDeleteListener());
                builder.setNegativeButton("No", null);

                AlertDialog alert = builder.create();                    
                alert.show();
                
            }

            class ConfirmDeleteListener implements DialogInterface.OnClickListener {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancels the download, removes its database rows by URL, then forces a reload
                    // so the row disappears and the counts update.
                    PRDownloader.cancel(download.getDownloadId());
					if (downloadDb == null) {
						downloadDb = new DownloadDao(activity);
					}
					downloadDb.deleteByUrl(download.getUrl());
					reloadDownloads(true);
                }
            }
        }
		
	    public void setItems(ArrayList<DownloadStatus> items) {
	        this.items = items;
	    }
	    @Override
	    public int getItemCount() {
	        return items.size();
	    }
	
	    @Override
	    public DownloadsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
	                                                          int viewType) {
	        // attachToRoot is false because RecyclerView attaches the row itself.
	        View v = LayoutInflater.from(activity)
	                .inflate(R.layout.downloading_fragment_items, parent, false);
	        ViewHolder vh = new ViewHolder(v);
	        return vh;
	    }
	}
}
