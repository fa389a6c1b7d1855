/*
 * Lets the user pick the printed size of an object by drawing its top-view photo at physical size
 * on the screen, then hands a creation request to a listener. After the views are bound,
 * configureDimension reads the screen size, splits it into a grid cell per copy and derives the
 * largest millimetre size that keeps the object's proportions, fits the cell and respects the Z
 * cap. The X, Y, Z and scale fields are linked through one ratio, the object's stored size divided
 * by the shown size, so pressing DONE in one field rewrites the others through updateValues and
 * redraws every cell. Adding or removing copies recomputes the cell and redraws at the current
 * scale, and the continue button packs screen size, DPI, scale and copy count into the request.
 */
package net.bribenor.app.print.step.positionobject;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import net.bribenor.app.CachedData;
import net.bribenor.app.R;
import net.bribenor.app.print.step.PositionConfig;
import net.bribenor.resources.CameraViewDialogBuilder;
import net.bribenor.service.API.ObjectDetail;
import net.bribenor.service.API.OnoCreationRequest;

public class PositionObjectFragment extends Fragment {

    public static final String TAG = PositionObjectFragment.class.getSimpleName();

    private static final float MINIMUM_SPACE_BETWEEN_MODELS = 2; // in mm
    /**
     * Caps the Z dimension in configureDimension; when the fitted Z would exceed it, the ratio is
     * recomputed from Z, which shrinks X and Y too.
     */
    private static final float MAX_Z = 50; // in mm
    /**
     * Upper bound checked by the add button; with the lower check in the remove button,
     * numberOfModels stays between 1 and this value.
     */
    private static final int MAX_NUM_OBJECTS = 9;

    /**
     * Key under which newInstance stores the ObjectDetail in the arguments bundle and onCreate
     * reads it back.
     */
    private static final String OBJECT_DETAIL_KEY = "OBJECT_DETAIL_KEY";

    /**
     * Pop-up made visible by openForcedDimensionDialog when the object has to be shrunk to fit;
     * the OK label hides it, and onViewCreated hides it unless the cached resume flag is set.
     */
    private RelativeLayout popup;

    // max measurements in mm
    private float maximumXmm;
    private float maximumYmm;
    private float maximumZmm;
    /**
     * Ratio between the object's stored size and the largest size that fits the current cell, set
     * by configureDimension. A scale below it would draw the object larger than the cell, so
     * updateValues refuses such a scale and updateValuesResizing does not go below it. Example:
     * stored x 300 and a 100 mm limit give 3.
     */
    private float maxiumScale;

    /**
     * Pixel size of one grid cell: the screen height divided by the row count and the width by the
     * column count, recomputed whenever the copy count changes.
     */
    private int containerMaxHeight;
    private int containerMaxWidth;

    /**
     * Read from the arguments in onCreate; x, y and z are the stored sizes the ratio divides, and
     * photoList is indexed to pick the view shown.
     */
    private ObjectDetail objectDetail;

    private TextView modelSizeX;
    private TextView modelSizeY;
    private TextView modelSizeZ;
    private TextView modelSizeArea;

    private EditText dimensionXEditText;
    private EditText dimensionYEditText;
    private EditText dimensionZEditText;
    private EditText dimensionScaleEditText;

    private ImageView cameraButton;

    /**
     * Shown by updateValues with the size error when a value is refused, and set INVISIBLE again
     * after an accepted one.
     */
    private TextView error;

    private ImageView backButton;
    private ImageView dimensionButton;
    private ImageView addObjectButton;
    private ImageView removeObjectButton;

    /**
     * Background area behind the panels; tapping it closes the camera panel.
     */
    private RelativeLayout otherBgButton;

    private ImageView tourObjectButton;
    private RelativeLayout tourLay;

    private ImageView continueButton;

    private RelativeLayout modelTable;

    /**
     * The hundredth that the editor listener adds back to, or takes from, the focused field after
     * updateValues, matching the 0.01 offset applied there.
     */
    private float approximationValue = 0.01f;
    /**
     * Set by the focus listeners: MORE for the X, Y and Z fields, because updateValues subtracted
     * a hundredth from the size, and LESS for the scale field, because it added one to the ratio.
     */
    private Operation approximationOper;
    /**
     * Scale captured when the dimension panel opens; closing the panel restores it, and
     * scaleFieldValue falls back to it while the scale field is empty.
     */
    private float oldRatio = 1;

    /**
     * Request for the top-view photo, built once in onViewCreated and reused for every cell with a
     * fresh resize on each redraw.
     */
    private RequestCreator modelCreator;
    /**
     * One request object, filled in and handed to the listener each time finishPosition runs.
     */
    private OnoCreationRequest onoRequest = new OnoCreationRequest();

    public interface Listener {
        void onContinue(OnoCreationRequest onoRequest);
    }

    /**
     * Set through setListener; finishPosition calls it, so it has to be set before the continue
     * button is pressed.
     */
    private Listener mCallback;

    private TextView okPopUp;

    // By default there is only one object
    private int numberOfModels = 1;
    /**
     * Grid shape looked up for numberOfModels; placement reads only the column count, putting copy
     * i at row i / columns and column i % columns.
     */
    private int numberOfRows = 1, numberOfColumns = 1;

    /**
     * Field that updateValues treats as the source when recomputing the others; starts with X.
     */
    private ObjectDimension lastFocusedDimension = ObjectDimension.DIM_X;

    /**
     * The four linked input fields, used to pick the source field and which rounding each field
     * gets.
     */
    public enum ObjectDimension {
        DIM_X,
        DIM_Y,
        DIM_SCALE,
        DIM_Z
    }

    /**
     * Direction of the hundredth correction the editor listener applies after updateValues.
     */
    public enum Operation {
        MORE,
        LESS
    }

    /**
     * Puts the detail in the arguments bundle rather than a field, so the framework can restore it
     * when it re-creates the fragment.
     */
    public static PositionObjectFragment newInstance(ObjectDetail objectDetail) {
        Bundle args = new Bundle();
        PositionObjectFragment fragment = new PositionObjectFragment();
        args.putParcelable(OBJECT_DETAIL_KEY, objectDetail);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Converts pixels to millimetres through inches: px / ydpi gives inches, times 25.4 gives mm.
     * Example: 160 px at 320 ydpi is 0.5 in, or 12.7 mm.
     */
    public static float pxToMmY(float px, Context context) {
        return (px * 25.4f) / context.getResources().getDisplayMetrics().ydpi;
    }

    /**
     * Same conversion as pxToMmY, using the horizontal density.
     */
    public static float pxToMmX(float px, Context context) {
        return (px * 25.4f) / context.getResources().getDisplayMetrics().xdpi;
    }

    /**
     * Inverse of pxToMmY: mm / 25.4 gives inches, times ydpi gives pixels. Example: 12.7 mm at 320
     * ydpi is 160 px.
     */
    public static float mmToPxY(float mm, Context context) {
        return (mm * context.getResources().getDisplayMetrics().ydpi) / 25.4f;
    }

    public static float mmToPxX(float mm, Context context) {
        return (mm * context.getResources().getDisplayMetrics().xdpi) / 25.4f;
    }

    private int resume;
    /**
     * Background saved the first time a size field turns red and restored by makeNormalEditText;
     * one drawable is shared by all three size fields.
     */
    Drawable normalDrawable = null;

    /**
     * True while the tour is hidden, meaning the next tap on the help button shows it.
     */
    private boolean helpLay = true;

    public PositionObjectFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on newInstance having set the arguments.
        objectDetail = getArguments().getParcelable(OBJECT_DETAIL_KEY);
    }

    public void setListener(Listener listener) {
        mCallback = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_position_object, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // index 3 is the top view
        modelCreator = Picasso.with(getActivity()).load(objectDetail.photoList.get(3).url);

        // The order matters: initViews binds the views the later steps write to,
        // configureDimension sets the maxima and cell size, updateValues recomputes from the X
        // field, and firstApply then writes the starting size and draws the first cell.
        initViews(view);
        configureDimension();
        updateValues();
        firstApply();

        // firstApply may have made the pop-up visible; a false cached flag hides it again, so the
        // pop-up stays up only while that flag is set.
        if (!CachedData.getInstance().getResumeForPosition())
            popup.setVisibility(View.GONE);
        else {
            // keep the pop-up visible this time only
            CachedData.getInstance().setResumeForPosition(false);
        }
    }

    /**
     * Chooses the starting ratio: 1, showing the object at its stored size, when it already fits
     * (maxiumScale below 1), otherwise maxiumScale, which also opens the pop-up. Example:
     * maxiumScale 3 and stored size 300 x 240 x 60 give fields 100, 80, 20 and scale 3. The loop
     * draws a single cell.
     */
    private void firstApply() { // this method is used to render all stuff when the screen is loaded

        float ratio;

        if (maxiumScale < 1) {
            ratio = 1;
        } else {
            ratio = maxiumScale;
            openForcedDimensionDialog();
        }

        float yMillimeters = objectDetail.y / ratio;
        float xMillimeters = objectDetail.x / ratio;
        float zMillimeters = objectDetail.z / ratio;

        // round every value to the second decimal place
        dimensionXEditText.setText(String.valueOf(roundToDecimalPlaces(xMillimeters, 2)));
        dimensionYEditText.setText(String.valueOf(roundToDecimalPlaces(yMillimeters, 2)));
        dimensionZEditText.setText(String.valueOf(roundToDecimalPlaces(zMillimeters, 2)));
        dimensionScaleEditText.setText(String.valueOf(roundToDecimalPlaces(ratio, 2)));

        // Moves each cursor to the end of the new text.
        dimensionXEditText.setSelection(dimensionXEditText.length());
        dimensionYEditText.setSelection(dimensionYEditText.length());
        dimensionZEditText.setSelection(dimensionZEditText.length());
        dimensionScaleEditText.setSelection(dimensionScaleEditText.length());

        // TypedValue converts millimetres to pixels with the horizontal density for both width and
        // height.
        float finalImageWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, xMillimeters, getResources().getDisplayMetrics());
        float finalImageHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, yMillimeters, getResources().getDisplayMetrics());

        int imageHeight = Math.round(finalImageHeight);
        int imageWidth = Math.round(finalImageWidth);

        // Clears the old cells first, so repeated redraws do not stack views.
        modelTable.removeAllViews();

        for (int i = 0; i < 1; i++) {

            // Grid placement; with 3 columns, copy 4 lands in row 1, column 1, offset by one cell
            // width and one cell height.
            int currentRow = i / numberOfColumns;
            int currentColumn = i % numberOfColumns;

            RelativeLayout relativeLayout = new RelativeLayout(getContext());
            // Each cell is fixed to the cell size, and the image is centred in it and resized to
            // its millimetre size in pixels; CENTER_INSIDE keeps it within the cell.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(containerMaxWidth, containerMaxHeight);
            RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

            ImageView model = new ImageView(getContext());
            model.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            relativeLayout.addView(model, imageLayoutParams);

            modelCreator.resize(imageWidth, imageHeight).into(model);

            relativeLayout.setY(containerMaxHeight * currentRow);
            relativeLayout.setX(containerMaxWidth * currentColumn);

            modelTable.addView(relativeLayout, layoutParams);
        }
    }

    /**
     * Fits the object into one grid cell. The cell size in pixels is converted to millimetres less
     * a 2 mm margin; the ratio is first set so X fills the width, refitted to Y if Y is then too
     * tall, and refitted to Z if Z then exceeds MAX_Z. Example: a 120 x 60 mm cell and stored size
     * 240 x 180 x 60 give ratio 2 and Y 90, which is too tall, so Y gives ratio 3, X 80, Z 20.
     */
    private void configureDimension() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // The map is keyed by copy count; first is read as the row count and second as the column
        // count.
        Pair<Integer, Integer> rowColumn = PositionConfig.getRowsAndColumnsMap().get(numberOfModels);

        // Both operands are ints, so the division truncates before Math.round; 1001 px over 2 rows
        // gives 500.
        containerMaxHeight = Math.round(size.y / rowColumn.first);
        containerMaxWidth = Math.round(size.x / rowColumn.second);

        // Subtracts a 2 mm margin from each side of the cell.
        float displayMaxHeightMM  = pxToMmY(containerMaxHeight, getActivity()) - 2;

        float displayMaxWidthMM  = pxToMmX(containerMaxWidth, getActivity()) - 2;

        Log.d(TAG, "yPixel: " + size.y);
        Log.d(TAG, "yMM: " + displayMaxHeightMM);
        float ratio;


        maximumXmm = displayMaxWidthMM;
        ratio = objectDetail.x / maximumXmm;
        maximumYmm = objectDetail.y / ratio;
        maximumZmm = objectDetail.z / ratio;

        if (maximumYmm > displayMaxHeightMM) {
            maximumYmm = displayMaxHeightMM;
            ratio = objectDetail.y / maximumYmm;
            maximumXmm = objectDetail.x / ratio;
            maximumZmm = objectDetail.z / ratio;
        }

        if (maximumZmm > MAX_Z) {
            maximumZmm = MAX_Z;
            ratio = objectDetail.z / maximumZmm;
            maximumXmm = objectDetail.x / ratio;
            maximumYmm = objectDetail.y / ratio;
        }

        // The last ratio applied, so whichever bound was hit decides the scale; above 1 the object
        // must be shrunk to fit.
        maxiumScale = ratio;
        Log.d(TAG, "maxiumScale: " + maxiumScale);
        // The labels show the stored sizes unrounded, whatever scale is chosen.
        modelSizeX.setText("x : " + String.valueOf(objectDetail.x));
        modelSizeY.setText("y : " + String.valueOf(objectDetail.y));
        modelSizeZ.setText("z : " + String.valueOf(objectDetail.z));
        modelSizeArea.setText("m³ : " + objectDetail.volume);

        // just change the focus
        dimensionXEditText.requestFocus();
        // Writes the X limit into the X field; firstApply overwrites it afterwards.
        dimensionXEditText.setText(String.valueOf(roundToDecimalPlaces(maximumXmm, 2)));

        Log.d(TAG, "objectDetail: " + objectDetail.toString());
        Log.d(TAG, "MAX IN PIXEL: " + size.y);
        Log.d(TAG, "MAX IN MM: " + maximumXmm);

    }

    private void openForcedDimensionDialog() {
        popup.setVisibility(View.VISIBLE);
    }

    /**
     * Binds every view and wires its listener; it has to run before any method that reads or
     * writes the fields, the pop-up, the error text or the model table.
     */
    private void initViews(View view) {
        // consume touches on the dimension panel
        final LinearLayout dimensionContainer = (LinearLayout) view.findViewById(R.id.dimension_container);
        // Returning true consumes touches on the panel, so they do not reach the views behind it.
        dimensionContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // consume touches on the camera panel
        final LinearLayout cameraContainer = (LinearLayout) view.findViewById(R.id.camera_container);
        cameraContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // tapping the background closes the camera panel
        otherBgButton = (RelativeLayout) view.findViewById(R.id.other_bg);
        otherBgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraContainer.setVisibility(View.GONE);
            }
        });

        // camera dialog
        cameraButton = (ImageView) view.findViewById(R.id.camera_button);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraContainer.setVisibility(View.VISIBLE);
                // Opening the camera panel, like the other main actions, hides the tour.
                hideTour();
            }
        });

        error = (TextView) view.findViewById(R.id.error_text);

        // forced dimension pop-up
        popup = (RelativeLayout) view.findViewById(R.id.pop_up);
        okPopUp = (TextView) view.findViewById(R.id.ok);
        okPopUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.setVisibility(View.GONE);
            }
        });

        // back click
        backButton = (ImageView) view.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // dimension click
        dimensionButton = (ImageView) view.findViewById(R.id.dimension_button);
        dimensionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dimensionContainer.setVisibility(View.VISIBLE);
                // Snapshots the scale before editing, so the close button can restore it.
                oldRatio = scaleFieldValue();
                hideTour();
            }
        });

        // add object click
        addObjectButton = (ImageView) view.findViewById(R.id.add_object_button);

        addObjectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refuses a tenth copy and shows a toast instead.
                if (numberOfModels >= MAX_NUM_OBJECTS) {
                    Toast.makeText(getContext(), R.string.max_models_error, Toast.LENGTH_SHORT).show();
                } else {
                    numberOfModels++;

                    // The new grid shape shrinks or grows the cell; configureDimension then
                    // recomputes the maxima for it, and updateValuesResizing keeps the current
                    // scale unless it is now below the new maxiumScale. Example: going from one
                    // copy to a grid with two columns halves the cell width, which roughly doubles
                    // maxiumScale when X is the bound.
                    Pair<Integer, Integer> rowColumn = PositionConfig.getRowsAndColumnsMap().get(numberOfModels);

                    numberOfRows = rowColumn.first;
                    numberOfColumns = rowColumn.second;

                    configureDimension();
                    // Throws if the scale field is not a number.
                    updateValuesResizing(scaleFieldValue());
                    hideTour();
                }
            }
        });

        // remove object click
        removeObjectButton = (ImageView) view.findViewById(R.id.remove_object_button);
        removeObjectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refuses to go below one copy and shows a toast instead.
                if (numberOfModels <= 1) {
                    Toast.makeText(getContext(), R.string.at_least_one_model_error, Toast.LENGTH_SHORT).show();
                } else {
                    numberOfModels--;

                    Pair<Integer, Integer> rowColumn = PositionConfig.getRowsAndColumnsMap().get(numberOfModels);

                    numberOfRows = rowColumn.first;
                    numberOfColumns = rowColumn.second;


                    configureDimension();
                    updateValuesResizing(scaleFieldValue());
                    hideTour();
                }
            }
        });

        tourLay = (RelativeLayout) view.findViewById(R.id.tour);
        tourObjectButton = (ImageView) view.findViewById(R.id.help_button);
        tourObjectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // helpLay decides the direction of the toggle: show when the tour is hidden, hide
                // when it is shown.
                if (helpLay) {
                    showTour();
                } else {
                    hideTour();
                }
            }
        });

        modelTable = (RelativeLayout) view.findViewById(R.id.model_table);

        // close dimension container
        ImageView closeDimensionButton = (ImageView) view.findViewById(R.id.close_dimension_button);
        closeDimensionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing restores the ratio captured when the panel opened, dropping the edits;
                // the confirm button keeps them.
                updateValuesResizing(oldRatio);
                dimensionContainer.setVisibility(View.GONE);
            }
        });

        // close camera container
        ImageView closeCameraButton = (ImageView) view.findViewById(R.id.camera_button_active);
        closeCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraContainer.setVisibility(View.GONE);
            }
        });

        TextView camera3dView = (TextView) view.findViewById(R.id.camera_3d_view);
        camera3dView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Photo indexes as wired to the buttons: 0 for the 3D view, 1 front, 2 right, 3
                // top.
                openCameraViewDialog(objectDetail.photoList.get(0));
            }
        });

        TextView cameraTopView = (TextView) view.findViewById(R.id.camera_top_view);
        cameraTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCameraViewDialog(objectDetail.photoList.get(3));
            }
        });

        TextView cameraRightView = (TextView) view.findViewById(R.id.camera_right_view);
        cameraRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCameraViewDialog(objectDetail.photoList.get(2));
            }
        });

        TextView cameraFrontView = (TextView) view.findViewById(R.id.camera_front_view);
        cameraFrontView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCameraViewDialog(objectDetail.photoList.get(1));
            }
        });

        // continue to next step
        continueButton = (ImageView) view.findViewById(R.id.continue_button);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideTour();
                finishPosition();
            }
        });

        LineGridView lineGridView = (LineGridView) view.findViewById(R.id.line_grid_view);

        modelSizeX = (TextView) view.findViewById(R.id.model_size_x);
        modelSizeY = (TextView) view.findViewById(R.id.model_size_y);
        modelSizeZ = (TextView) view.findViewById(R.id.model_size_z);
        modelSizeArea = (TextView) view.findViewById(R.id.model_size_area);

        TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // updateValues runs first and rewrites all four fields. The focused field is then
                // nudged by approximationValue to undo the hundredth offset applied inside
                // updateValues. Returning false lets the keyboard handle DONE as usual. An emptied
                // field is left as it is until a value is typed.
                if (actionId == EditorInfo.IME_ACTION_DONE && v.length() > 0) {
                    updateValues();
                    // A refused size leaves the fields as typed, so there is no hundredth to undo.
                    if (error.getVisibility() == View.VISIBLE) {
                        return false;
                    }
                    switch (approximationOper) {
                        case MORE:
                            // Example: X typed as 100 becomes 99.99 inside updateValues and is
                            // written back as 99.99; this step adds the hundredth again, giving
                            // about 100. A scale typed as 3 is used as 3.01 and taken back to
                            // about 3.
                            v.setText(String.valueOf((Float.parseFloat(v.getText().toString()) + approximationValue)));
                            break;
                        case LESS:
                            v.setText(String.valueOf((Float.parseFloat(v.getText().toString()) - approximationValue)));
                            break;
                    }
                }
                return false;
            }
        };

        dimensionXEditText = (EditText) view.findViewById(R.id.dimension_x);
        // The listener does not check hasFocus, so it runs both when the field gains focus and
        // when it loses it.
        dimensionXEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                lastFocusedDimension = ObjectDimension.DIM_X;
                approximationOper = Operation.MORE;
            }
        });

        dimensionXEditText.setOnEditorActionListener(onEditorActionListener);

        dimensionYEditText = (EditText) view.findViewById(R.id.dimension_y);
        dimensionYEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                lastFocusedDimension = ObjectDimension.DIM_Y;
                approximationOper = Operation.MORE;
            }
        });

        dimensionYEditText.setOnEditorActionListener(onEditorActionListener);

        dimensionZEditText = (EditText) view.findViewById(R.id.dimension_z);
        dimensionZEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                lastFocusedDimension = ObjectDimension.DIM_Z;
                approximationOper = Operation.MORE;
            }
        });

        dimensionZEditText.setOnEditorActionListener(onEditorActionListener);

        dimensionScaleEditText = (EditText) view.findViewById(R.id.dimension_scale);
        dimensionScaleEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                lastFocusedDimension = ObjectDimension.DIM_SCALE;
                approximationOper = Operation.LESS;
            }
        });

        dimensionScaleEditText.setOnEditorActionListener(onEditorActionListener);

        Button confirmDimensionButton = (Button) view.findViewById(R.id.confirm_dimension);
        confirmDimensionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dimensionContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Marks each size field red when its value is above its maximum, otherwise restores it; it
     * acts only when all three size fields hold text, and Float.valueOf throws on text that is not
     * a number.
     */
    private void checkDimension() {
        if(dimensionXEditText.getText().toString().length()>0&&dimensionYEditText.getText().toString().length()>0&&dimensionZEditText.getText().toString().length()>0) {
            if(Float.valueOf(dimensionXEditText.getText().toString())>maximumXmm){
                makeRedEditText(dimensionXEditText);
            }else {
                makeNormalEditText(dimensionXEditText);
            }
            if(Float.valueOf(dimensionYEditText.getText().toString())>maximumYmm) {
                makeRedEditText(dimensionYEditText);
            }else {
                makeNormalEditText(dimensionYEditText);
            }
            if(Float.valueOf(dimensionZEditText.getText().toString())>maximumZmm){
                makeRedEditText(dimensionZEditText);
            }else {
                makeNormalEditText(dimensionZEditText);
            }
        }
    }

    /**
     * Saves the first background it replaces, so makeNormalEditText has one to restore.
     */
    private void makeRedEditText(EditText editText) {
        editText.setTextColor(Color.RED);
        if(normalDrawable == null)
            normalDrawable = editText.getBackground();

        editText.setBackground(getContext().getResources().getDrawable(R.drawable.edit_text_red));
    }

    /**
     * Restores the background only if one was saved; before any field turned red, only the text
     * colour changes.
     */
    private void makeNormalEditText(EditText editText) {
        editText.setTextColor(Color.WHITE);

        if(normalDrawable != null)
            editText.setBackground(normalDrawable);

    }

    /**
     * Sets helpLay so the next tap shows the tour, and swaps the help icon back through Picasso.
     */
    private void hideTour() {
        helpLay = true;
        Picasso.with(getContext())
                .load(R.drawable.howto_button)
                .placeholder(R.drawable.howto_button)
                .into(tourObjectButton);

        tourLay.setVisibility(View.GONE);
    }

    /**
     * Clears helpLay so the next tap hides the tour, and shows the close icon on the help button.
     */
    private void showTour() {
        helpLay = false;
        tourLay.setVisibility(View.VISIBLE);
        Picasso.with(getContext())
                .load(R.drawable.close_tour_lay)
                .placeholder(R.drawable.close_tour_lay)
                .into(tourObjectButton);
    }

    /**
     * Collects the display size in pixels and millimetres and both densities into the bed
     * description, adds the scale and copy count, and passes the request to the listener. The
     * width fields are taken from the display's y size and the height fields from its x size.
     */
    private void finishPosition() {

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        float widthMM = pxToMmX(size.y, getActivity());
        float heightMM = pxToMmY(size.x, getActivity());

        float widthPX = size.y;
        float heightPX = size.x;

        float DPIHeight = dm.ydpi;
        float DPIWidth = dm.xdpi;

        Log.d(TAG, "yPixel: " + size.y);
        Log.d(TAG, "yMM: " + pxToMmY(size.y, getActivity()));

        OnoCreationRequest.BedPrint bedPrint = new OnoCreationRequest.BedPrint();
        bedPrint.setWidthMM(widthMM);
        bedPrint.setHeightMM(heightMM);
        bedPrint.setWidthPX(widthPX);

        Log.d(TAG, "DPIHeight: " + DPIHeight);
        Log.d(TAG, "DPIWidth: " + DPIWidth);

        Log.d(TAG, "Math.round(DPIHeight): " + Math.round(DPIHeight));
        Log.d(TAG, "Math.round(DPIWidth): " + Math.round(DPIWidth));

        bedPrint.setdPIH(Math.round(DPIHeight));
        // dPIH is set from the rounded vertical density and dPIV from the rounded horizontal one.
        bedPrint.setdPIV(Math.round(DPIWidth));

        bedPrint.setHeightPX(heightPX);

        // In the front-end the ratio is the size (eg. 2 => 1/2, 4 => 1/4)
        float scale = 1f / scaleFieldValue();
        // Example: a scale field of 4 sends 0.25.
        onoRequest.setScale(scale);
        onoRequest.setBedPrint(bedPrint);

        onoRequest.setItemsNumber(numberOfModels);

        mCallback.onContinue(onoRequest);
    }

    /**
     * The scale the field holds, or, while the field is empty, the one the dimension panel opened
     * with.
     */
    private float scaleFieldValue() {
        // Parsing throws on text that is not a number, such as a lone point.
        return dimensionScaleEditText.length() > 0 ? Float.parseFloat(dimensionScaleEditText.getText().toString()) : oldRatio;
    }

    private void openCameraViewDialog(ObjectDetail.PhotoList photoList) {
        CameraViewDialogBuilder.openFullImageDialog(getActivity(), photoList.url);
    }

    /**
     * Recomputes every field from the one the user last focused, keeping the object's proportions.
     * Parsing throws on an empty or non-numeric field. If the value has to be clamped to the
     * maximum, or is a size of 0 or less, the fields are left as typed and the size error is shown
     * instead. The exception is when some field is empty; then the clamped values are written back.
     */
    private void updateValues() {
        float xMillimeters = 0, yMillimeters = 0, zMillimeters = 0, ratio = 0;
        boolean forcingObjMaxDimension = false;

        Log.d(TAG, "lastFocusedDimension: " + lastFocusedDimension);
        // Clears every red mark first, so only the field refused in this pass is marked.
        makeNormalEditText(dimensionXEditText);
        makeNormalEditText(dimensionYEditText);
        makeNormalEditText(dimensionZEditText);

        switch (lastFocusedDimension) {
            case DIM_X:
                xMillimeters = Float.parseFloat(dimensionXEditText.getText().toString());

                // Takes off a hundredth before the limit check; the editor listener adds it back
                // to the focused field after the rewrite.
                xMillimeters -= 0.01f;

                // Example: a limit of 80 and a typed 95 give 94.99 > 80, so X is clamped to 80 and
                // marked red; with the flag set, the fields keep what was typed unless one of them
                // is empty.
                if (xMillimeters > maximumXmm || xMillimeters <= 0) {
                    forcingObjMaxDimension = true;
                    makeRedEditText(dimensionXEditText);
                    xMillimeters = maximumXmm;
                } else {
                    makeNormalEditText(dimensionXEditText);
                }

                // A size of 0, a hundredth or less is refused like one above the maximum, as a
                // scale of 0 is, so the ratio stays positive and finite.
                ratio = objectDetail.x / xMillimeters;

                yMillimeters = objectDetail.y / ratio;
                zMillimeters = objectDetail.z / ratio;
                break;

            case DIM_Y:
                yMillimeters = Float.parseFloat(dimensionYEditText.getText().toString());
                yMillimeters -= 0.01f;

                if (yMillimeters > maximumYmm || yMillimeters <= 0) {
                    forcingObjMaxDimension = true;
                    makeRedEditText(dimensionYEditText);
                    yMillimeters = maximumYmm;
                }else {
                    makeNormalEditText(dimensionYEditText);
                }

                ratio = objectDetail.y / yMillimeters;

                xMillimeters = objectDetail.x / ratio;
                zMillimeters = objectDetail.z / ratio;

                break;

            case DIM_Z:
                zMillimeters = Float.parseFloat(dimensionZEditText.getText().toString());
                zMillimeters -= 0.01f;

                if (zMillimeters > maximumZmm || zMillimeters <= 0) {
                    forcingObjMaxDimension = true;
                    makeRedEditText(dimensionZEditText);
                    zMillimeters = maximumZmm;
                } else {
                    makeNormalEditText(dimensionZEditText);
                }

                ratio = objectDetail.z / zMillimeters;
                yMillimeters = objectDetail.y / ratio;
                xMillimeters = objectDetail.x / ratio;
                break;

            case DIM_SCALE:
                float scaleDimen = Float.parseFloat(dimensionScaleEditText.getText().toString());
                ratio = scaleDimen;

                ratio += 0.01f;

                // The check uses the typed value rather than ratio plus a hundredth: with
                // maxiumScale 3, a typed 2.99 is refused and a typed 3 is used as 3.01.
                if (scaleDimen < maxiumScale) {
                    forcingObjMaxDimension = true;
                    ratio = maxiumScale;
                }

                xMillimeters = objectDetail.x / ratio;
                yMillimeters = objectDetail.y / ratio;
                zMillimeters = objectDetail.z / ratio;
                break;
        }

        // Writes back when nothing was clamped, or when a size field is empty so the clamped
        // values fill it; otherwise it shows the error and leaves the fields and cells untouched.
        if (!forcingObjMaxDimension || dimensionXEditText.getText().toString().length() == 0 || dimensionYEditText.getText().toString().length() == 0 || dimensionZEditText.getText().toString().length() == 0) {

            // The focused field gets plain rounding, and the others the rounding that lifts .99 by
            // a hundredth.
            dimensionXEditText.setText(String.valueOf(lastFocusedDimension == ObjectDimension.DIM_X ? roundToDecimalPlaces(xMillimeters, 2) : roundToDecimalPlaces99(xMillimeters, 2)));
            dimensionYEditText.setText(String.valueOf(lastFocusedDimension == ObjectDimension.DIM_Y ? roundToDecimalPlaces(yMillimeters, 2) : roundToDecimalPlaces99(yMillimeters, 2)));
            dimensionZEditText.setText(String.valueOf(lastFocusedDimension == ObjectDimension.DIM_Z ? roundToDecimalPlaces(zMillimeters, 2) : roundToDecimalPlaces99(zMillimeters, 2)));
            // An infinite ratio is shown as 0.0 rather than as text Java would print for infinity.
            if (ratio == Double.POSITIVE_INFINITY) {
                dimensionScaleEditText.setText("0.0");
            } else {
                dimensionScaleEditText.setText(String.valueOf(lastFocusedDimension == ObjectDimension.DIM_SCALE ? roundToDecimalPlaces(ratio, 2) : roundToDecimalPlaces99(ratio, 2)));
            }


            dimensionXEditText.setSelection(dimensionXEditText.length());
            dimensionYEditText.setSelection(dimensionYEditText.length());
            dimensionZEditText.setSelection(dimensionZEditText.length());
            dimensionScaleEditText.setSelection(dimensionScaleEditText.length());

            float finalImageWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, xMillimeters, getResources().getDisplayMetrics());
            float finalImageHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, yMillimeters, getResources().getDisplayMetrics());

            Log.d(TAG, "finalImageHeight: " + finalImageHeight);

            int imageHeight = Math.round(finalImageHeight);
            // A size too small to show keeps one pixel, as the image loader needs one side.
            int imageWidth = Math.max(1, Math.round(finalImageWidth));

            modelTable.removeAllViews();

            // Draws a cell for each copy, with the same layout as firstApply.
            for (int i = 0; i < numberOfModels; i++) {

                int currentRow = i / numberOfColumns;
                int currentColumn = i % numberOfColumns;

                RelativeLayout relativeLayout = new RelativeLayout(getContext());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(containerMaxWidth, containerMaxHeight);
                RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                ImageView model = new ImageView(getContext());
                model.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                relativeLayout.addView(model, imageLayoutParams);

                modelCreator.resize(imageWidth, imageHeight).into(model);

                relativeLayout.setY(containerMaxHeight * currentRow);
                relativeLayout.setX(containerMaxWidth * currentColumn);

                modelTable.addView(relativeLayout, layoutParams);
            }
            // INVISIBLE hides the error but keeps its space, so the layout does not shift.
            error.setVisibility(View.INVISIBLE);
        } else {
            error.setVisibility(View.VISIBLE);
            error.setText(R.string.size_error);
        }

    }

    /**
     * Redraws at the larger of the given ratio and maxiumScale, so the object fits the new cell.
     * Example: ratio 2 with maxiumScale 3 uses 3. Every field gets the .99 rounding, and no red
     * marks or error are set.
     */
    private void updateValuesResizing(float ratioadded) {
        float xMillimeters, yMillimeters, zMillimeters, ratio;

        if (maxiumScale < ratioadded) {
            ratio = ratioadded;
        } else {
            ratio = maxiumScale;
        }

        yMillimeters = objectDetail.y / ratio;
        xMillimeters = objectDetail.x / ratio;
        zMillimeters = objectDetail.z / ratio;

        dimensionXEditText.setText(String.valueOf(roundToDecimalPlaces99(xMillimeters, 2)));
        dimensionYEditText.setText(String.valueOf(roundToDecimalPlaces99(yMillimeters, 2)));
        dimensionZEditText.setText(String.valueOf(roundToDecimalPlaces99(zMillimeters, 2)));


        if (ratio == Double.POSITIVE_INFINITY) {
            dimensionScaleEditText.setText("0.0");
        } else {
            dimensionScaleEditText.setText(String.valueOf(roundToDecimalPlaces99(ratio, 2)));
        }

        dimensionXEditText.setSelection(dimensionXEditText.length());
        dimensionYEditText.setSelection(dimensionYEditText.length());
        dimensionZEditText.setSelection(dimensionZEditText.length());
        dimensionScaleEditText.setSelection(dimensionScaleEditText.length());

        float finalImageWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, xMillimeters, getResources().getDisplayMetrics());
        float finalImageHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, yMillimeters, getResources().getDisplayMetrics());

        Log.d(TAG, "finalImageHeight: " + finalImageHeight);

        int imageHeight = Math.round(finalImageHeight);
        int imageWidth = Math.max(1, Math.round(finalImageWidth));

        modelTable.removeAllViews();

        for (int i = 0; i < numberOfModels; i++) {

            int currentRow = i / numberOfColumns;
            int currentColumn = i % numberOfColumns;

            RelativeLayout relativeLayout = new RelativeLayout(getContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(containerMaxWidth, containerMaxHeight);
            RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

            ImageView model = new ImageView(getContext());
            model.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            relativeLayout.addView(model, imageLayoutParams);

            modelCreator.resize(imageWidth, imageHeight).into(model);

            relativeLayout.setY(containerMaxHeight * currentRow);
            relativeLayout.setX(containerMaxWidth * currentColumn);

            modelTable.addView(relativeLayout, layoutParams);
        }

    }

    // rounds, then bumps values showing ".99" up by one hundredth
    float roundToDecimalPlaces99(double value, int decimalPlaces) {
        // Rounds by shifting: 12.346 times 100 is 1234.6, rounded to 1235, then divided back to
        // 12.35.
        double shift = Math.pow(10, decimalPlaces);
        double y = Math.round(value * shift) / shift;

        // Checks the decimal text after rounding: 4.99 becomes about 5.0, and 199.99 becomes about
        // 200.0.
        if (String.valueOf(y).contains(".99")) {
            y += 0.01f;
        }

        return (float) y;
    }

    float roundToDecimalPlaces(double value, int decimalPlaces) {
        double shift = Math.pow(10, decimalPlaces);
        // Same shift and round as roundToDecimalPlaces99, without the .99 adjustment.
        return (float) (Math.round(value * shift) / shift);
    }

}
