-- Sample PostgreSQL data read by the stand-in Tableau server's data sources (connection: localhost:5432,
-- database tableau_sample, user postgres). Create the database first: createdb tableau_sample
-- then: psql -d tableau_sample -f sample-db.sql
DROP TABLE IF EXISTS public.orders;
DROP TABLE IF EXISTS public.customers;

CREATE TABLE public.customers (
    id serial PRIMARY KEY,
    name text,
    city text
);

CREATE TABLE public.orders (
    id serial PRIMARY KEY,
    customer_id int REFERENCES public.customers,
    amount numeric(10,2)
);

INSERT INTO public.customers (name, city) VALUES
    ('Alice Martin', 'Boston'),
    ('Bob Chen', 'Chicago'),
    ('Carla Diaz', 'Boston'),
    ('David Okafor', 'Denver');

INSERT INTO public.orders (customer_id, amount) VALUES
    (1, 250.00),
    (1, 80.50),
    (2, 125.75),
    (3, 40.00),
    (3, 310.20),
    (4, 99.99),
    (4, 180.00);
