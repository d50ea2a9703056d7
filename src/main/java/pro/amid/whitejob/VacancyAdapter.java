/*
 * Binds a list of Vacancy objects to RecyclerView rows built from R.layout.item. It keeps the
 * caller's list rather than a copy, so DataActivity adds to that list and calls
 * notifyDataSetChanged to show new rows. Each row shows the title and the HTML-rendered
 * description, and its button opens the vacancy link.
 */
package pro.amid.whitejob;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

public class VacancyAdapter extends RecyclerView.Adapter<VacancyAdapter.ViewHolder> {

    // массив с данными
    ArrayList<Vacancy> vacs = new ArrayList<Vacancy>();

    public VacancyAdapter(ArrayList<Vacancy> vacs) {
        this.vacs = vacs;
    }

    @Override
    public VacancyAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // создаем новый элемент
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item, viewGroup, false);
        VacancyAdapter.ViewHolder viewHolder = new VacancyAdapter.ViewHolder(view);
        return viewHolder;
    }

    // заполняем элемент списка
    @Override
    public void onBindViewHolder(VacancyAdapter.ViewHolder viewHolder, int i) {

        // Final so the click listener captures this row's vacancy. The listener is set again on
        // each bind, so a recycled holder opens its current row's link.
        final Vacancy vacancy = vacs.get(i);

        viewHolder.item_title.setText(vacancy.getTitle());
        viewHolder.item_desc.setText(Html.fromHtml(vacancy.getDesc()));

        // обработчик кнопки
        viewHolder.item_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(vacancy.getVac_link());
                // ACTION_VIEW with the parsed link lets the system pick an app, such as a browser,
                // to open it.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                v.getContext().startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return vacs.size();
    }


    // класс для хранения ссылки на виджеты внутри каждого элемента списка
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView item_title, item_desc;
        Button item_button;

        public ViewHolder(View view) {
            super(view);
            item_title = view.findViewById(R.id.item_title);
            item_desc = view.findViewById(R.id.item_desc);
            item_button = view.findViewById(R.id.item_button);
        }
    }
}
